/*
 * Static helpers: the SDK's fixed version code, the game's version code from the package manager,
 * and an MD5 hex hash used for request signing and for passwords.
 */
package com.torrora.android.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class CommonUtils {
    private static final int SDK_VERSION_CODE = 100;

    public static int getSdkVersionCode() {
        return SDK_VERSION_CODE;
    }

    public static int getGameVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns 0 when the package can't be found, so callers get a number and not an
            // exception.
            return 0;
        }
    }

    /**
     * Lowercase hex MD5 of the text's UTF-8 bytes.
     */
    public static String hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest(text.getBytes("UTF-8"))) {
                // Masking with 0xFF and formatting with %02x keep two digits per byte, so byte -1
                // gives "ff" and 5 gives "05". The 16-byte digest therefore always yields 32
                // characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Java platforms must provide both MD5 and UTF-8, so this case is not expected, and
            // the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The one form in which a password leaves the device.
     */
    public static String encryptPassword(String password) {
        return hash(password);
    }
}
