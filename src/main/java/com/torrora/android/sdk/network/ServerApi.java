/*
 * Holds the server addresses and sends every API post through one shared instance that retries and
 * rotates among baseUrls. currentIndex is the state shared between calls: postRequest starts at
 * that host and moves it to whichever host last answered. fetchBackupDomains queries a fixed
 * server-list address, passing the API host Base64-encoded in the query string.
 */
package com.torrora.android.sdk.network;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class ServerApi {
    public static String[] baseUrls = {
            "https://api.sdk-host.example/"
    };
    public static String serverListUrl = "http://203.0.113.10:89/api/serverlist?host=";

    /**
     * Index into baseUrls of the host to try first; it changes only after a successful post.
     */
    private int currentIndex = 0;

    private ServerApi() {
    }

    public static ServerApi getInstance() {
        // The holder class is initialized on first use, so the instance is created lazily and
        // once.
        return SingletonHolder.INSTANCE;
    }

    public JSONObject fetchBackupDomains() {
        Log.d("QGConnectManager", "开始获取备用域名地址...");
        String host = "https://api.sdk-host.example";
        String url = serverListUrl;
        byte[] data = host.getBytes();
        // The encoded host text becomes the value of the host query parameter.
        String encodedHost = android.util.Base64.encodeToString(data, android.util.Base64.DEFAULT);
        Log.d("QGConnectManager", "Base64---->" + encodedHost);
        url = url + encodedHost;
        Log.d("QGConnectManager", "final url = " + url);

        JSONObject result = HttpUtil.httpGet(url);
        // A failed GET is replaced by an error object with result false, so this method never
        // returns null.
        if (result == null) {
            Log.d("QGConnectManager", "result is null!");
            try {
                result = new JSONObject();
                result.put("result", false);
                result.put("error", "Connection failed, please check your network.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public JSONObject postRequest(String requestPath, Map<String, String> params) {
        for (int i = 0; i < baseUrls.length; i++) {
            Log.d("Overseas", "ACCESS_URLS = " + baseUrls[i]);
        }
        // With two URLs and currentIndex 0, index 0 is tried twice, then index 1 twice, then the
        // index wraps back to 0 and the loop stops with result still null. With one URL it stops
        // after two tries.
        int tempIndex = currentIndex;
        JSONObject result = null;
        int count = 0;
        // 轮询请求
        do {
            if (++count > 2) {
                tempIndex++;
                if (tempIndex >= baseUrls.length) {
                    tempIndex = 0;
                }
                if (tempIndex == currentIndex) {
                    break;
                }
                count = 0;
            }

            // Keeps the index in range when baseUrls has been replaced by a shorter array.
            if (tempIndex >= baseUrls.length) {
                tempIndex = 0;
            }

            String path = String.format("%s%s", baseUrls[tempIndex], requestPath);
            Log.d("QGConnectManager", "post request===" + path);
            result = HttpUtil.httpPost(path, params);
        } while (result == null);

        if (result == null) {
            try {
                result = new JSONObject();
                result.put("result", false);
                result.put("error", "Connection failed, please check your network.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (tempIndex != currentIndex) {
                // The next call starts at the host that just answered.
                currentIndex = tempIndex;
            }
        }

        return result;
    }

    private static class SingletonHolder {
        private static ServerApi INSTANCE = new ServerApi();
    }

}
