package com.torrora.android.sdk.model;

/**
 * What the SDK reports of itself: the game's product and channel codes and the SDK's version.
 */
public class SdkInfo {
    /**
     * All three are fixed at construction, so a changed code or version needs a new SdkInfo.
     */
    private final String productCode;
    private final String channelCode;
    private final int sdkVersion;

    public SdkInfo(String productCode, String channelCode, int sdkVersion) {
        this.productCode = productCode;
        this.channelCode = channelCode;
        this.sdkVersion = sdkVersion;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }
}
