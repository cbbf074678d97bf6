/*
 * Static wrappers, one per reported event. Each passes its string map to the ApiClient singleton's
 * post under the event's path name and returns the JSONObject that post gives back, with no checks
 * or changes of its own.
 */
package com.game.ad.sdk.net;

import java.util.Map;

import org.json.JSONObject;

/**
 * 事件上报接口，路径接在SdkConfig.baseUrl之后
 * */
public class GameRequests {
    public static JSONObject init(Map<String,String> params){
        return ApiClient.getInstance().post("init",params);
    }

    public static JSONObject register(Map<String,String> params){
        return ApiClient.getInstance().post("register",params);
    }

    public static JSONObject login(Map<String,String> params){
        return ApiClient.getInstance().post("login",params);
    }

    public static JSONObject updateRoleInfo(Map<String,String> params){
        return ApiClient.getInstance().post("updateRoleInfo",params);
    }

    public static JSONObject paySuccess(Map<String,String> params){
        return ApiClient.getInstance().post("paySuccess",params);
    }
}
