/*
 * Turns a request's parameters into signed form fields, such as those
 * QuickGameSdkService.loginWithToken hands to GameApi.autoLogin.
 */
package com.torrora.android.sdk.network;

import android.content.Context;

import com.torrora.android.sdk.utils.CommonUtils;
import com.torrora.android.sdk.utils.DeviceInfo;

import java.util.Map;
import java.util.TreeMap;

public class QGHttpHelper {

    /**
     * A request's form fields: the device's common fields, the given params as strings (null as
     * empty), and a sign, the hash of all of them sorted by name.
     */
    public static Map<String, String> buildRequest(Context context, Map<String, Object> params) {
        DeviceInfo deviceInfo = DeviceInfo.create(context);
        // The TreeMap keeps names sorted, so the same fields always give the same signed text
        // whatever order they are put in. putAll lets a param replace a common field of the same
        // name.
        Map<String, Object> fields = new TreeMap<String, Object>();
        fields.put("sdkVersion", deviceInfo.getSdkVersion());
        fields.put("gameVersion", deviceInfo.getGameVersion());
        fields.put("deviceId", deviceInfo.getDeviceId());
        fields.put("platform", deviceInfo.getPlatform());
        fields.put("productCode", deviceInfo.getProductCode());
        fields.put("channelCode", deviceInfo.getChannelCode());
        fields.put("token", deviceInfo.getToken());
        fields.put("time", deviceInfo.getTime());
        if (params != null) {
            fields.putAll(params);
        }
        Map<String, String> request = new TreeMap<String, String>();
        StringBuilder content = new StringBuilder();
        // Each field adds name=value& in sorted order, so fields a=1 and b=null add "a=1&b=&". The
        // trailing & is part of the hashed text.
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
            request.put(e.getKey(), value);
            content.append(e.getKey()).append("=").append(value).append("&");
        }
        // sign is added after the loop, so its own value is not part of what is hashed.
        request.put("sign", CommonUtils.hash(content.toString()));
        return request;
    }
}
