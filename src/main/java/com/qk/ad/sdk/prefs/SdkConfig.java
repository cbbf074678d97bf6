/*
 * Global mutable static fields: a value written by one caller is what every later reader sees.
 */
package com.qk.ad.sdk.prefs;

/**
 * 广告SDK配置，由游戏设置
 * */
public class SdkConfig {
    public static String baseUrl = "https://api.tracking.example/";
    public static String gameVersionCode = "";
    public static String gameVersion = "";
    public static String adId = "";
    public static String productCode = "";
}
