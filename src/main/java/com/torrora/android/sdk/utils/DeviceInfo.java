/*
 * Builds a read-only snapshot of SDK and game version codes, device id, product and channel codes,
 * creation time and a request token, which callers read through getters. The values come from
 * singletons and helpers at the moment create runs and are not refreshed. The token is the current
 * session's auth token when one is available; otherwise it is derived from the creation time.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.deviceid.helper.core.DeviceIdHelper;
import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.service.AccountService;

public class DeviceInfo {

    /**
     * Reads the QuickGameSDKImpl and AccountService singletons during the call, so later changes
     * to product code, channel code or session do not reach an already created instance.
     */
    public static DeviceInfo create(Context ctx) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.sdkVersion = CommonUtils.getSdkVersionCode();
        deviceInfo.gameVersion = CommonUtils.getGameVersionCode(ctx);
        deviceInfo.deviceId = DeviceIdHelper.getInstance().getDeviceId(ctx);
        deviceInfo.platform = 1;
        deviceInfo.productCode = QuickGameSDKImpl.getInstance().getProductCode();
        deviceInfo.channelCode = QuickGameSDKImpl.getInstance().getChannelCode();
        // Captured once and reused for the fallback token, so a derived token always matches the
        // time field of the same instance.
        deviceInfo.time = System.currentTimeMillis();
        // A present session whose auth token is null or empty still falls through to the
        // time-derived token below.
        if (AccountService.getInstance().getSession() != null) {
            deviceInfo.token = AccountService.getInstance().getSession().getAuthToken();
        }
        // no logged-in token: derive one from the current time
        if (TextUtils.isEmpty(deviceInfo.token)) {
            // For example, time 1700 becomes the string "1700", which is then passed through
            // CommonUtils.hash; two instances created in the same millisecond get the same token.
            deviceInfo.token = "" + deviceInfo.time;
            deviceInfo.token = CommonUtils.hash(deviceInfo.token);
        }

        // The logged string contains the token and device id in plain form, as built by toString.
        Log.d("quickgameservice", "deviceInfo=" + deviceInfo.toString());
        return deviceInfo;
    }

    /**
     * Set only inside create; with no setters, an instance never changes after it is returned.
     */
    private int sdkVersion;
    private int gameVersion;
    private String deviceId;
    private int platform;
    private String productCode;
    private String channelCode;
    private String token;
    private long time;

    public int getSdkVersion() {
        return sdkVersion;
    }
    public int getGameVersion() {
        return gameVersion;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public int getPlatform() {
        return platform;
    }
    public String getProductCode() {
        return productCode;
    }
    public String getChannelCode() {
        return channelCode;
    }
    public String getToken() {
        return token;
    }
    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        // The label reads QGDeviceInfo rather than the class name, so log searches must use that
        // prefix.
        return "QGDeviceInfo{" +
                "sdkVersion=" + sdkVersion +
                ", gameVersion=" + gameVersion +
                ", deviceId='" + deviceId + '\'' +
                ", platform=" + platform +
                ", productCode='" + productCode + '\'' +
                ", channelCode='" + channelCode + '\'' +
                ", token='" + token + '\'' +
                ", time=" + time +
                '}';
    }
}
