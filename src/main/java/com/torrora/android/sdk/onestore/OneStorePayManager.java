/*
 * Wraps one process-wide IapPlugin for OneStore purchases. init creates it once and ignores later
 * calls until release closes and clears it, so init may run again. startPurchase forwards to the
 * plugin, and any call while it is null only logs.
 */
package com.torrora.android.sdk.onestore;

import android.content.Context;
import android.util.Log;

import com.iap.billing.IapPlugin;

public class OneStorePayManager {
    private static IapPlugin plugin;

    public static void release(Context ctx) {
        if (plugin != null) {
            plugin.close();
            plugin = null;
            return;
        }
        Log.e("OneStorePayManager", "OneStore Plugin is null");
    }

    /**
     * isDevelopment is unboxed, so it must not be null; it picks the development or release mode
     * name for the plugin.
     */
    public static void init(Context ctx, Boolean isDevelopment) {
        if (plugin == null) {
            if (!isDevelopment.booleanValue()) {
                plugin = IapPlugin.create(ctx, "release");
            } else {
                plugin = IapPlugin.create(ctx, "development");
            }
        }
    }

    public static void startPurchase(String productId, String productName, String price, String textContent, String developerPayload, IapPlugin.IapCallback responseCallback) {
        if (plugin == null) {
            Log.d("OneStorePayManager", "iapPlugin is null");
        } else {
            plugin.requestPurchase(productId, productName, price, textContent, developerPayload, responseCallback);
        }
    }
}
