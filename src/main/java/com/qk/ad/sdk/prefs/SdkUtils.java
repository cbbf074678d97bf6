/*
 * Static helpers for an advertising SDK. They read manifest meta-data and the app's version code
 * and name, compute MD5 hex digests, encrypt with AES to Base64, sign a parameter map, fetch an
 * advertising id off the calling thread and log stack traces. signParams builds on md5, and
 * fetchAsync reports failures through logThrowable. Each package lookup helper catches
 * NameNotFoundException and returns its initial empty string instead of throwing.
 */
package com.qk.ad.sdk.prefs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.game.ad.sdk.model.ClientInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * SDK功能类
 **/

public class SdkUtils {

    /**
     * 获取mainfest metadata值
     * 
     * @param key
     *            metadata对应key
     * @return metadata值
     */
    public static String getMetaData(Activity ctx, String key) {
        String ret = "";
        try {
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // With no meta-data block, the result is an empty string. With a block that lacks the
            // key, getString returns null.
            ret = metaData == null ? "" : metaData.getString(key);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("sample.ad.sdk.su", "metaData = " + ret);
        return ret;
    }

    // 获取版本号
    public static String getVersionCode(Context ctxt) {
        String versionCode = "";
        PackageManager pm = ctxt.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctxt.getPackageName(), 0);
            // Concatenating with an empty string turns the int versionCode into its decimal text,
            // so 12 becomes "12".
            versionCode = "" + pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    // 获取版本名
    public static String getVersionName(Context ctxt) {
        String versionName = "";
        PackageManager pm = ctxt.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ctxt.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String md5(String s) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        byte[] digestBytes = digest.digest();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digestBytes.length; i++) {
            // Each byte is masked with 0xFF so it is treated as unsigned, then padded to two hex
            // digits. Byte 0x0A gives "a" from toHexString and is written as "0a", while 0xF3
            // stays "f3". A 16-byte MD5 digest becomes 32 characters.
            if (Integer.toHexString(0xFF & digestBytes[i]).length() != 1) {
                sb.append(Integer.toHexString(0xFF & digestBytes[i]));
            } else {
                sb.append("0").append(Integer.toHexString(0xFF & digestBytes[i]));
            }
        }
        return sb.toString();
    }

    @SuppressLint("TrulyRandom")
    public static String encryptAes(String sSrc, String sKey) throws Exception {
        byte[] encrypted = null;
        try {
            // The key bytes come from the platform default charset and must number 16, 24 or 32
            // for AES. ECB with PKCS5 padding encrypts each 16-byte block on its own and pads the
            // input up to the next multiple of 16, so 20 bytes become 32.
            SecretKeySpec skeySpec = new SecretKeySpec(sKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(sSrc.getBytes());
        } catch (Exception e) {
            System.out.println(e.toString());
        }

        // Base64.DEFAULT inserts a line break every 76 characters and ends the output with a
        // newline.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String signParams(HashMap<String, Object> params) {

        // A null or empty map gives null instead of a signature.
        if (params == null || params.size() == 0) {
            return null;
        }
        // Copying into a TreeMap sorts keys in natural String order, so the signature does not
        // depend on HashMap iteration order. For example, {b=2, a=1} becomes "a=1&b=2&" before the
        // trailing constant is appended and the whole string is hashed. A null value appears as
        // "null".
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>();
        treeMap.putAll(params);
        StringBuffer content = new StringBuffer();
        for (String key : treeMap.keySet()) {
            content.append(key).append("=").append(treeMap.get(key))
                    .append("&");
        }
        content.append("SIGN_KEY_PLACEHOLDER");

        return md5(content.toString());

    }

    public static void fetchAsync(final Context context, final ClientInfo callback)
    {
        // The lookup runs on BackgroundExecutor, so callback.onResult is called from that worker
        // thread, not the caller's. Any exception is logged and reported as an empty id.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String advertisingId = AdvertisingIdFetcher.getAdvertisingId(context, callback);
                    callback.onResult(advertisingId);
                } catch (Exception e) {
                    callback.onResult("");
                    logThrowable(e);
                }
            }
        });
    }


    /**
     * Writes the full stack trace, including causes, to the debug log between begin and end marker
     * lines.
     */
    public static void logThrowable(Throwable t) {
        Log.d("sample.ad.sdk.su", "====printThrowableInfo begin====");
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        String throwableInfo = sw.toString();
        Log.d("sample.ad.sdk.su", throwableInfo);
        Log.d("sample.ad.sdk.su", "====printThrowableInfo end====");
    }
}
