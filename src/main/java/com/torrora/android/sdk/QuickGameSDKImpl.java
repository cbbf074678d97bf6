package com.torrora.android.sdk;

import android.content.Context;

import com.torrora.android.sdk.model.ChannelConfig;
import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;

import org.json.JSONObject;

/**
 * The SDK's entry: the game calls init once with its product and channel codes; init then fetches
 * the channel's settings into ChannelConfig and the game notice off the main thread.
 */
public class QuickGameSDKImpl {
    /** Notice text shown as the cached agreement; null until the game or the server sets it. */
    public static String noticeContent;
    /** User agreement text, fetched once from the server and then kept here. */
    public static String agreementContent;
    public static boolean isForSevenSenses = false;
    public static boolean isUseSharePath = false;

    private static final QuickGameSDKImpl INSTANCE = new QuickGameSDKImpl();

    private String productCode;
    private String channelCode;

    private QuickGameSDKImpl() {
    }

    public static QuickGameSDKImpl getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String productCode, String channelCode) {
        // The codes are set on the calling thread before the fetch starts, so the getters return
        // them at once.
        this.productCode = productCode;
        this.channelCode = channelCode;
        // The thread holds only the application context, never the caller's activity.
        final Context app = context.getApplicationContext();
        // Each init call starts its own thread, so two calls run two fetches.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject init = GameApi.systemInit(QGHttpHelper.buildRequest(app, null));
                JSONObject data = init.optJSONObject("data");
                // On a failed or data-less reply the ChannelConfig fields keep their previous
                // values.
                if (init.optBoolean("result") && data != null) {
                    ChannelConfig.rechargeUrl = data.optString("rechargeUrl");
                    ChannelConfig.hideAccountLogin = data.optBoolean("hideAccountLogin");
                    ChannelConfig.thirdPartyEnabled = data.optBoolean("thirdPartyEnabled");
                    ChannelConfig.naverEnabled = data.optBoolean("naverEnabled");
                    ChannelConfig.facebookEnabled = data.optBoolean("facebookEnabled");
                    ChannelConfig.googleEnabled = data.optBoolean("googleEnabled");
                    ChannelConfig.twitterEnabled = data.optBoolean("twitterEnabled");
                    ChannelConfig.lineEnabled = data.optBoolean("lineEnabled");
                }
                // The notice is fetched even when the init request failed.
                JSONObject notice = GameApi.getNotice(QGHttpHelper.buildRequest(app, null));
                data = notice.optJSONObject("data");
                if (notice.optBoolean("result") && data != null) {
                    // A missing notice gives null, not an empty string.
                    noticeContent = data.optString("notice", null);
                }
            }
        }).start();
    }

    public String getProductCode() {
        return productCode;
    }

    public String getChannelCode() {
        return channelCode;
    }
}
