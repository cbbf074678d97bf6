/*
 * Reports game events (init, register, login, role update, payment) to the backend. Each report
 * method builds its parameter map inside a task on BackgroundExecutor, adds the common parameters
 * and passes the map to sendRequest, which picks the GameRequests call for the event type. The
 * static appContext is set only by reportInit's task; until then addCommonParams returns null and
 * sendRequest logs and drops the event.
 */
package com.qk.ad.sdk.prefs;

import android.content.Context;
import android.util.Log;

import com.game.ad.sdk.net.GameRequests;
import com.game.ad.sdk.net.ParamMapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏事件上报类
 * */
public class GameEventReporter {
    private static final String AIU_LOG = "qk.ad.sdk.aiu";
    private static final String INIT = "init";
    private static final String REGISTER = "register";
    private static final String LOGIN = "login";
    private static final String UPDATE_ROLE_INFO = "updateRoleInfo";
    private static final String PAY_SUCCESS = "paySuccess";

    /**
     * Set only inside reportInit's task and read by every other report.
     */
    private static Context appContext = null;

    /**
     * 添加公共参数，未初始化上下文时返回null
     * */
    public static HashMap<String, Object> addCommonParams(HashMap<String, Object> params) {
        // Null tells sendRequest to drop the event, which happens for any report made while no
        // context is set.
        if(appContext == null)
            return null;

        // A null map is replaced so that only the common fields are sent.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("gameVersionCode",SdkConfig.gameVersionCode);
        params.put("gameVersion",SdkConfig.gameVersion);
        // The first call here builds the DeviceInfo singleton if reportInit has not already done
        // so.
        params.put("deviceId",DeviceInfo.getInstance(appContext).getDeviceId());
        params.put("adId",SdkConfig.adId);
        params.put("platform","1");
        params.put("productCode",SdkConfig.productCode);
        // Epoch milliseconds at the moment the map is built, not when the event happened.
        params.put("time",System.currentTimeMillis());
        params.put("channelCode","");
        params.put("adSdkVersion","1.0.1");
        params.put("androidId",DeviceInfo.getInstance(appContext).getAndroidId(appContext));
        return params;
    }

    public static void reportInit(final Context context, final String gameVersionCode) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Log.d(AIU_LOG,"it");
                // Returning here leaves appContext unset, so later reports keep being dropped.
                if(context == null) {
                    Log.d(AIU_LOG,"it context is null error, return");
                    return ;
                }

                // Set before addCommonParams runs, because that method returns null without it.
                appContext = context;
                // Stored before addCommonParams reads it into gameVersionCode.
                SdkConfig.gameVersionCode = gameVersionCode;

                DeviceInfo info = DeviceInfo.getInstance(context);
                HashMap<String, Object> map = new HashMap<>();
                map.put("deviceName", info.getDeviceModel());
                map.put("ismobiledevice",info.getSimReadyFlag());
                map.put("isjailbroken","0");
                map.put("pushToken","");
                map.put("flashversion","");
                map.put("countryCode",info.getSimCountry());
                map.put("osVersion",info.getOsVersion());
                map.put("javasupport","1");
                map.put("osName",info.getOsName());
                map.put("wifimac",info.getMacAddress());
                map.put("defaultbrowser","");
                map.put("osLanguage",info.getOsLanguage());
                // Density scale factor from DisplayMetrics, e.g. 2.0, sent under the key "dpi".
                map.put("dpi",info.getDensity());
                map.put("imsi","");
                map.put("screenHeight",info.getScreenHeight());
                map.put("screenWidth",info.getScreenWidth());
                map.put("latitude","0");
                map.put("longitude","0");
                map.put("netType","");
                map.put("packageName",context.getPackageName());
                HashMap<String, Object> params = addCommonParams(map);
                sendRequest(context,INIT,params);
            }
        });
    }

    /**
     * isCreate must not be null, because it is unboxed inside the task.
     */
    public static void reportRoleUpdate(Boolean isCreate, String gameRoleId, String gameRoleName, String gameRoleLevel, String gameRoleServerId, String gameRoleServerName, String gameRoleBalance, String vipLevel, String partyName, String uid, String username) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Log.d(AIU_LOG,"uri");
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid",uid);
                map.put("username",username);
                if (isCreate) {
                    map.put("isCreate","1");
                } else {
                    map.put("isCreate","0");
                }
                map.put("gameRoleId", gameRoleId);
                map.put("gameRoleName", gameRoleName);
                map.put("gameRoleLevel", gameRoleLevel);
                map.put("gameRoleServerId", gameRoleServerId);
                map.put("gameRoleServerName", gameRoleServerName);
                map.put("gameRoleBalance", gameRoleBalance);
                map.put("vipLevel", vipLevel);
                map.put("partyName", partyName);
                HashMap<String, Object> params = addCommonParams(map);
                // Sends through the stored appContext, not through a context passed by the caller.
                sendRequest(appContext,UPDATE_ROLE_INFO, params);
            }
        });
    }

    public static void reportRegister(final String uid, final String username) {
        // Queued like the other reports, so it runs after a reportInit called before it.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Log.d(AIU_LOG,"rs");
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                HashMap<String, Object> params = addCommonParams(map);
                sendRequest(appContext,REGISTER, params);
            }
        });
    }

    public static void reportPayment(final String orderAmount, final String cpOrderNo, final String goodsID, final String goodsName, final String uid, final String username, final String currency, final String gameRoleId, final String gameRoleName, final String gameRoleLevel, final String gameRoleServerId, final String gameRoleServerName) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Log.d(AIU_LOG,"ps");
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                map.put("orderAmount", orderAmount);
                map.put("cpOrderNo", cpOrderNo);
                map.put("goodsID", goodsID);
                map.put("goodsName", goodsName);
                map.put("currency", currency);
                map.put("gameRoleId", gameRoleId);
                map.put("gameRoleName", gameRoleName);
                map.put("gameRoleLevel", gameRoleLevel);
                map.put("gameRoleServerId", gameRoleServerId);
                map.put("gameRoleServerName", gameRoleServerName);
                HashMap<String, Object> params = addCommonParams(map);
                sendRequest(appContext,PAY_SUCCESS, params);
            }
        });
    }

    public static void reportLogin(final String uid, final String username) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                Log.d(AIU_LOG,"ls");
                HashMap<String, Object> map = new HashMap<>();
                map.put("uid", uid);
                map.put("username", username);
                HashMap<String, Object> params = addCommonParams(map);
                sendRequest(appContext,LOGIN, params);
            }
        });
    }

    /**
     * Exceptions are printed and not thrown, so callers on the executor never see a failure.
     */
    public static void sendRequest(Context context,String reqType,HashMap<String,Object> mapValue){
        try {
            if(mapValue == null){
                Log.e(AIU_LOG,"doRequest but mapValue is null");
                return;
            }
            // Turns the mixed-value map into the String map that the GameRequests calls take.
            Map<String,String> paramMap = ParamMapper.toParamMap(mapValue);
            JSONObject ret = null;
            // Matched with contains and checked in this order, so the first branch whose name
            // appears in reqType wins; an unknown type leaves ret null, and only that null is
            // logged.
            if(reqType.contains(INIT)){
                ret = GameRequests.init(paramMap);
            } else if(reqType.contains(REGISTER)){
                ret = GameRequests.register(paramMap);
            } else if(reqType.contains(LOGIN)){
                ret = GameRequests.login(paramMap);
            } else if(reqType.contains(UPDATE_ROLE_INFO)){
                ret = GameRequests.updateRoleInfo(paramMap);
            } else if(reqType.contains(PAY_SUCCESS)){
                ret = GameRequests.paySuccess(paramMap);
            }
            Log.d(AIU_LOG,"doRequest reqType:"+reqType+", ret:"+ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
