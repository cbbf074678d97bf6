/*
 * Wraps an IabHelper in a single shared instance and turns its asynchronous billing results into
 * calls on one PurchaseCallback. A host calls setCallback and setup first, then queryInventory,
 * launchPurchase and consumeCurrent or consumeHistory, and forwards its onActivityResult here so
 * the helper can handle the purchase flow's result. Each operation reports back through one of
 * four listener fields, which inspect the result and call the matching success, failure, empty or
 * cancelled method on the callback. The helper, the callback and the last queried goods id are
 * fields shared by all these calls; dispose releases the helper, after which late results are
 * ignored.
 */
package com.torrora.android.sdk.overseas;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torrora.android.sdk.purchase.IabHelper;
import com.torrora.android.sdk.purchase.ItemCatalog;
import com.torrora.android.sdk.purchase.ItemRecord;
import com.torrora.android.sdk.purchase.OperationResult;

public class GPHelper {

    private PurchaseCallback callback = null;
    private IabHelper helper = null;
    /**
     * Goods id from the latest queryInventory call; inventoryListener reads it when the
     * asynchronous query returns, so a second query started before the first finishes changes the
     * id the first one looks up.
     */
    private String goodsId = "";

    /**
     * Checks helper first so results arriving after dispose are ignored. On failure it reports the
     * message; on success it looks up goodsId in the returned catalog and reports either the found
     * record or an empty inventory. With no callback set, each outcome is only logged.
     */
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(OperationResult result, ItemCatalog inventory) {

            if (helper == null) return;

            helper.logDebug("Overseas.GPHelper", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                helper.logDebug("Overseas.GPHelper", "Query inventory was failed:" + result.getMessage());

                if (callback == null) return;
                callback.onQueryFailed(result.getMessage());

                return;
            }

            helper.logDebug("Overseas.GPHelper", "Query inventory was successful.");
            helper.logDebug("Overseas.GPHelper", "queryGoodsId is : " + goodsId);
            ItemRecord goods = inventory.getItem(goodsId);
            if (goods == null) {
                helper.logDebug("Overseas.GPHelper", "We don't have inventory.");

                if (callback == null) return;
                callback.onInventoryEmpty();

            } else {
                helper.logDebug("Overseas.GPHelper", "We have inventory.");

                if (callback == null) return;

                callback.onInventoryFound(goods);

            }
        }
    };

    /**
     * Failures return early, so onPurchaseSuccess is only reached with a successful result and
     * receives the purchase record from the helper.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(OperationResult result, ItemRecord purchase) {
            if (helper == null) return;

            helper.logDebug("Overseas.GPHelper", "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                // Handle error
                if (callback == null) return;

                // -1005 is reported separately as a cancelled purchase
                if (result.getCode() != -1005) {
                    helper.logDebug("Overseas.GPHelper", "Error purchasing: " + result.getMessage());
                    callback.onPurchaseFailed(result.getMessage());
                } else {
                    callback.onPurchaseCancelled();
                }

                return;
            }

            // 成功购买
            helper.logDebug("Overseas.GPHelper", "Purchase successful.");
            if (callback == null) return;

            callback.onPurchaseSuccess(purchase);

        }
    };

    /**
     * Used by consumeHistory; it differs from consumeListener only in reporting through the
     * onConsumeHistory callbacks, which lets the caller tell the two kinds of consumption apart.
     */
    IabHelper.OnConsumeFinishedListener consumeHistoryListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(ItemRecord purchase, OperationResult result) {
            if (helper == null) return;

            helper.logDebug("Overseas.GPHelper", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                // successfully consumed, so the callback is told to provision the item
                helper.logDebug("Overseas.GPHelper", "Consumption successful. Provisioning.");

                if (callback == null) return;
                callback.onConsumeHistorySuccess();
            } else {
                helper.logDebug("Overseas.GPHelper", "Error while consuming: " + result.getMessage());

                if (callback == null) return;
                callback.onConsumeHistoryFailed(result.getMessage());
            }

            Log.d("Overseas.GPHelper", "End consumption flow.");
        }
    };

    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(ItemRecord purchase, OperationResult result) {

            if (helper == null) return;
            helper.logDebug("Overseas.GPHelper", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isSuccess()) {
                // successfully consumed, so the callback is told to provision the item
                helper.logDebug("Overseas.GPHelper", "Consumption successful. Provisioning.");
                if (callback == null) return;
                callback.onConsumeCurrentSuccess();
            } else {
                Log.d("Overseas.GPHelper", "Error while consuming: " + result.getMessage());
                if (callback == null) return;
                callback.onConsumeCurrentFailed(result.getMessage());
            }

            Log.d("Overseas.GPHelper", "End consumption flow.");
        }
    };

    // 单例模式
    private static class SingletonHolder {
        /**
         * Built by the class loader the first time getInstance touches SingletonHolder, so
         * creation is lazy and happens once without explicit locking.
         */
        private static final GPHelper INSTANCE = new GPHelper();
    }

    public static GPHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The host activity must forward its own onActivityResult here; before setup or after dispose
     * the call does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (helper != null) {
            helper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Each call replaces the helper with a new one. The setup result goes to whichever callback is
     * set when it arrives, so setCallback should come first for the caller to hear about it.
     */
    public void setup(Activity activity) {
        helper = new IabHelper(activity, "");
        helper.init();
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(OperationResult result) {
                // Is setup successful?
                if (!result.isSuccess()) {
                    // Oh no, there was a problem.
                    helper.logDebug("Overseas.GPHelper", "Setup failed.");
                    if (callback == null) return;
                    callback.onSetupFailed(result.getMessage());

                    return;
                }

                helper.logDebug("Overseas.GPHelper", "Setup successful.");
                if (callback == null) return;
                callback.onSetupSuccess();

            }
        });
    }

    /**
     * Does nothing before setup or after dispose; the outcome arrives later through
     * purchaseListener.
     */
    public void launchPurchase(Activity activity, String goodsId, String ext) {

        if (helper == null) return;
        helper.logDebug("Overseas.GPHelper", "launch purchase.");
        helper.launchPurchaseFlow(activity, goodsId, 10001, purchaseListener, ext);
    }

    /**
     * Unlike launchPurchase, this method and both consume methods use helper without a null check,
     * so they need setup to have run and dispose not to have been called since.
     */
    public void queryInventory(String goodsId) {

        helper.logDebug("Overseas.GPHelper", "Querying inventory.");
        helper.logDebug("Overseas.GPHelper", "goodsId is : " + goodsId);
        this.goodsId = goodsId;
        helper.queryInventoryAsync(inventoryListener);
    }

    /**
     * The outcome is reported through consumeListener's onConsumeCurrent callbacks, keeping it
     * apart from consumeHistory's.
     */
    public void consumeCurrent(ItemRecord purchase) {
        helper.logDebug("Overseas.GPHelper", "consumeCurrentAsync");
        helper.consumeAsync(purchase, consumeListener);
    }

    public void consumeHistory(ItemRecord purchase) {
        helper.logDebug("Overseas.GPHelper", "consumeHistoryAsync");
        helper.consumeAsync(purchase, consumeHistoryListener);
    }

    public void setCallback(PurchaseCallback callback) {
        this.callback = callback;
    }

    /**
     * Setting helper to null makes every listener and launchPurchase stop acting; a second call
     * finds null and does nothing.
     */
    public void dispose() {
        if (helper != null) {
            helper.dispose();
            helper = null;
        }
    }

}
