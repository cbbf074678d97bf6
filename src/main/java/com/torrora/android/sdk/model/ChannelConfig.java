package com.torrora.android.sdk.model;

/**
 * The channel's settings: which login rows the login screen shows and the recharge page.
 */
public class ChannelConfig {
    /**
     * Every switch starts off and the recharge URL empty until the channel's settings are written
     * in.
     */
    public static String rechargeUrl = "";
    public static boolean hideAccountLogin = false;
    public static boolean thirdPartyEnabled = false;
    public static boolean naverEnabled = false;
    public static boolean facebookEnabled = false;
    public static boolean googleEnabled = false;
    public static boolean twitterEnabled = false;
    public static boolean lineEnabled = false;
}
