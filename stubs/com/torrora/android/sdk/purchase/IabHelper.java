package com.torrora.android.sdk.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google Play billing helper. It does not talk to Google Play: its setup needs the
 * Play Store package on the device, and until a setup has succeeded queries, purchases and
 * consumes answer billing unavailable; it keeps the owned items in memory, and answers every
 * purchase unpaid unless a test calls payNextPurchase() first.
 */
public class IabHelper {
    static final String STORE_PACKAGE = "com.android.vending";
    static final String ITEM_TYPE_INAPP = "inapp";

    private static final Map<String, ItemRecord> owned = new LinkedHashMap<>();
    private static boolean nextPurchasePaid = false;

    private final Context context;
    private boolean storeFound = false;
    private boolean setUp = false;
    private int requestCode;
    private String sku;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(OperationResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(OperationResult result, ItemCatalog inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(OperationResult result, ItemRecord purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(ItemRecord purchase, OperationResult result);
    }

    /**
     * The public key is ignored here, so no purchase signature is checked, unlike Google's helper,
     * which verifies each purchase with it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** Only a test's own call makes the next purchase paid. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    public void init() {
        try {
            context.getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            storeFound = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * No billing service is bound here, unlike Google's helper; setup only reports whether init()
     * found the Play Store package.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setUp = storeFound;
        listener.onIabSetupFinished(storeFound ? new OperationResult(0, "Setup successful.")
                : new OperationResult(3, "Google Play Store is not installed."));
    }

    public void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * No purchase screen is launched here, unlike Google's helper; a test must call
     * handleActivityResult with this request code, and its Intent data is ignored.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!setUp) {
            listener.onIabPurchaseFinished(new OperationResult(3, null), null);
            return;
        }
        this.sku = sku;
        this.requestCode = requestCode;
        this.purchaseListener = listener;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != this.requestCode) return false;
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new OperationResult(-1005, null), null);
        } else if (!nextPurchasePaid) {
            listener.onIabPurchaseFinished(new OperationResult(6, "Payment not completed."), null);
        } else {
            nextPurchasePaid = false;
            ItemRecord purchase = new ItemRecord(ITEM_TYPE_INAPP, sku);
            owned.put(sku, purchase);
            listener.onIabPurchaseFinished(new OperationResult(0, null), purchase);
        }
        return true;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        if (!setUp) {
            listener.onQueryInventoryFinished(new OperationResult(3, null), null);
            return;
        }
        ItemCatalog inventory = new ItemCatalog();
        for (ItemRecord item : owned.values()) {
            inventory.addItem(item);
        }
        listener.onQueryInventoryFinished(new OperationResult(0, null), inventory);
    }

    public void consumeAsync(ItemRecord purchase, OnConsumeFinishedListener listener) {
        if (!setUp) {
            listener.onConsumeFinished(purchase, new OperationResult(3, null));
            return;
        }
        boolean wasOwned = owned.remove(purchase.getSku()) != null;
        listener.onConsumeFinished(purchase, new OperationResult(wasOwned ? 0 : 8, null));
    }

    public void dispose() {
        purchaseListener = null;
    }

    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 3: return "Billing unavailable";
            case 6: return "Error";
            case 8: return "Item not owned";
            case -1005: return "User cancelled";
            default: return "Unknown response " + code;
        }
    }
}
