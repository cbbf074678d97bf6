/*
 * Posts form parameters to a path under the configured base URL through a lazily created
 * singleton, trying up to three times. If every attempt gives null, a JSON object with result
 * false is returned instead, so callers always get a non-null object.
 */
package com.game.ad.sdk.net;

import android.util.Log;

import com.qk.ad.sdk.prefs.SdkConfig;
import com.torrora.android.sdk.network.HttpUtil;

import java.util.Map;

import org.json.JSONObject;

public class ApiClient {
    /**
     * Up to three attempts. A null reply from HttpUtil counts as a failed attempt.
     */
    private final int retryCount = 3;

    private ApiClient(){}

    public static ApiClient getInstance(){
        return InstanceHolder.INSTANCE;
    }
    private static class InstanceHolder{
        /**
         * The holder class is initialised only on the first getInstance call, which makes creation
         * lazy and thread-safe through class initialisation.
         */
        private static ApiClient INSTANCE = new ApiClient();
    }

    public JSONObject post(String url,Map<String,String> params){
        JSONObject ret = null;
        for(int i=0;i<retryCount;++i){
            // Plain concatenation, so the base URL and the path must meet with the right separator
            // between them.
            String hostUrl = String.format("%s%s",SdkConfig.baseUrl,url);
            Log.d("qk.ad.sdk.cm","post "+url+", try "+(i+1)+" time");
            ret = HttpUtil.httpPost(hostUrl,params);
            if(ret != null)
                break;
        }
        if(ret == null){
            try {
                ret = new JSONObject();
                ret.put("result",false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
