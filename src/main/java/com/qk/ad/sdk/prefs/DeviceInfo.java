/*
 * Collects device attributes once into a process-wide singleton: a device id hash, model, OS,
 * language, SIM country and state, wifi MAC, CPU model, memory and screen metrics. The constructor
 * reads everything through the static appContext, so getInstance sets that first. The device id is
 * generated once, stored in the "qk_ad_sdk" preferences and reused on later launches. Helpers read
 * /proc files and system services and return "" or "0" when a read fails.
 */
package com.qk.ad.sdk.prefs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * 设备信息搜集类
 * */
public class DeviceInfo {
    private static final String DI_LOG = "qk.ad.sdk.di";

    private String deviceId = "";
    private String deviceModel = "";
    private  String osName = "";
    private String osVersion = "";
    private String osLanguage = "";
    private String simCountry = "";
    private String macAddress = "";
    private String androidId = "";
    private String cpuModel = "";
    private String totalMemory = "";
    private String availableMemory = "";
    private boolean simReady;
    private int screenWidth;
    private int screenHeight;
    private float density;

    /**
     * Built once; later getInstance calls return it unchanged.
     */
    private static DeviceInfo instance = null;

    /**
     * Replaced by each getInstance call, although only the first call builds the instance.
     */
    private static Context appContext = null;

    /**
     * 获取广告id
     * */
    public static String fetchAdvertisingId(Context context) {
        // Returns the client's id on success. On any failure it passes the Android id to the
        // AppsFlyer library, or turns off that library's Android id collection if reading it
        // fails, and returns "".
        try{
            AdvertisingIdClient.Info info =  AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.getId();
        }catch (Exception e){
           try {
               String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
               AppsFlyerLib.getInstance().setAndroidIdData(id);
           }catch (Exception e1){
               AppsFlyerLib.getInstance().setCollectAndroidID(false);
           }
        }
        return "";
    }

    private DeviceInfo() {
        SharedPreferences sp = appContext.getSharedPreferences("qk_ad_sdk", Context.MODE_PRIVATE);
        deviceId = sp.getString("qk_ad_sdk_device_id","");
        // A new id is made only when none is stored, which keeps it stable as long as the
        // preferences survive.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId(appContext);

            setDeviceId(deviceId);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("qk_ad_sdk_device_id", deviceId);
            // commit writes synchronously, so the id is on disk before construction finishes.
            editor.commit();
        }

        deviceModel = android.os.Build.MODEL;
        osName = "Android";
        osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);

        osLanguage = Locale.getDefault().getLanguage();
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        simCountry = tm.getSimCountryIso();

        macAddress = readMacAddress();
        cpuModel = readCpuModel();

        totalMemory = readTotalMemory(appContext);

        availableMemory = getAvailableMemory(appContext);

        // Exposed as "1" or "0" by getSimReadyFlag.
        simReady = tm.getSimState() == TelephonyManager.SIM_STATE_READY;

        // Get screen width and height
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;

    }

    /**
     * Synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        appContext = context;

        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    /**
     * Get memory available
     * @param context the context
     * @return available memory in MB, as a string
     */
    public static String getAvailableMemory(Context context) {
        // Converts bytes to whole megabytes, e.g. availMem of 3,221,225,472 bytes divided by
        // 1,048,576 gives "3072"; any failure gives "0".
        ActivityManager am;
        ActivityManager.MemoryInfo mi;
        long mem = 0L;
        try {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            mi  = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            // MB
            mem = mi.availMem / 1048576L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(mem);
    }

    /**
     * Builds an MD5 over Build fields, the advertising id, the Android id and the serial number,
     * plus the current time in one branch, and returns it as 32 uppercase hex characters.
     */
    private String generateDeviceId(Context context) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        String buildFields = Build.BOARD + Build.BRAND
                + Build.CPU_ABI + Build.DEVICE + Build.DISPLAY + Build.ID
                + Build.MANUFACTURER;
        String advertisingId = fetchAdvertisingId(context);
        String androidid = getAndroidId(context);
        String timeStr = String.valueOf(System.currentTimeMillis());
        String serialnum = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // Reads the serial through reflection with a default of "unknown"; if the call fails,
            // serialnum stays null and is written as "null" below.
            serialnum = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception ignored) {

        }

        String termidStr = null;
        String noTime = "";
        String hasTime = "";
        // When the base URL differs from one fixed value, the id leaves out time, so the same
        // device inputs give the same id; otherwise the current millis are included, so each
        // generation differs.
        if(!SdkConfig.baseUrl.equals("https://api.tracking.example/"))
        {
            Log.d(DI_LOG,"noTime: "+noTime);
            // An empty part is replaced by "null" rather than skipped.
            noTime = buildFields + (TextUtils.isEmpty(advertisingId) ? "null" : advertisingId)
                    + (TextUtils.isEmpty(androidid) ? "null" : androidid)
                    + (TextUtils.isEmpty(serialnum) ? "null" : serialnum);
            termidStr = noTime;
        }
        else
        {
            hasTime = buildFields + (!TextUtils.isEmpty(timeStr) ? timeStr : "null")
                    + (!TextUtils.isEmpty(advertisingId) ? advertisingId : "null")
                    + (!TextUtils.isEmpty(androidid) ? androidid : "null")
                    + (TextUtils.isEmpty(serialnum) ? "null" : serialnum);
            Log.d(DI_LOG,"hasTime: "+hasTime);
            termidStr = hasTime;
        }
        messageDigest.update(termidStr.getBytes(), 0,
                termidStr.length());
        byte[] buffer = messageDigest.digest();
        String termidShowStr = new String();
        // Each byte becomes two hex digits, with a leading "0" for values up to 0x0F, e.g. 0x0A
        // gives "0a"; 16 bytes give 32 characters.
        for (int i = 0; i < buffer.length; i++) {
            int tempValue = buffer[i] & 0xFF;
            if (tempValue <= 0X0F)
                termidShowStr = termidShowStr + "0";
            termidShowStr = termidShowStr
                    + Integer.toHexString(tempValue);
        }
        // Uppercased with a fixed locale, so "0a" becomes "0A" whatever the device locale is.
        return termidShowStr.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Reads only the first line of /proc/meminfo, e.g. "MemTotal:  3884260 kB". The text between
     * ':' and 'k' is trimmed to 3884260, then divided by 1024 to give "3793". Any failure gives
     * "0".
     */
    private String readTotalMemory(Context context) {
        long total;
        BufferedReader br = null;
        String memInfoStr = null;
        try {
            br = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            memInfoStr = br.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            total = Integer.parseInt(memInfoStr.substring(memInfoStr.indexOf(':') + 1,
                    memInfoStr.indexOf('k')).trim()) / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            total = 0L;
        }

        return String.valueOf(total);
    }

    /**
     * Gives "" when the wifi service is missing, reports no address, or throws.
     */
    private String readMacAddress() {
        try {
            WifiManager wifiMgr = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
            if (wifiMgr != null) {
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                if (!TextUtils.isEmpty(wifiInfo.getMacAddress())) {
                    return wifiInfo.getMacAddress();
                } else {
                    return "";
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Splits the first line of /proc/cpuinfo on whitespace and joins the tokens from index 2
     * onward with spaces. For example, "Processor : AArch64 Processor rev 4" gives "AArch64
     * Processor rev 4". An IOException gives "".
     */
    public String readCpuModel() {
        String model = "";
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String[] tokens = br.readLine().split("\\s+");
            for (int i = 2; i < tokens.length; i++) {
                model += tokens[i];
                if (i < tokens.length - 1) {
                    model += " ";
                }
            }
            br.close();
        } catch (IOException e) {
        }

        return model;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsName() {
        return osName;
    }

    public String getAndroidId(Context context) {
        try{
            // Once a non-empty value is read, it is kept in the field and not read again.
            if(TextUtils.isEmpty(androidId)){
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            }
            return androidId;
        }catch (Exception e) {
            return "";
        }
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getOsLanguage() {
        return osLanguage;
    }

    public String getSimCountry() {
        return simCountry;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getSimReadyFlag() {
        return simReady ? "1" : "0";
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getDensity() {
        return density;
    }

}
