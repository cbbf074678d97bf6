package com.torrora.android.sdk;

import android.content.Context;

/**
 * The SDK's entry: the game calls init once with its product and channel codes.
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
        this.productCode = productCode;
        this.channelCode = channelCode;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getChannelCode() {
        return channelCode;
    }
}
