/*
 * Callbacks for each step of a store purchase: setup, the inventory query, the purchase itself
 * (which may also be cancelled), and consuming the current purchase or past ones. Each step has
 * its own success and failure method.
 */
package com.torrora.android.sdk.overseas;

import com.torrora.android.sdk.purchase.ItemRecord;

public interface PurchaseCallback {
    void onSetupSuccess();

    void onSetupFailed(String message);

    void onInventoryFound(ItemRecord purchase);

    void onInventoryEmpty();

    void onQueryFailed(String message);

    void onPurchaseSuccess(ItemRecord purchase);

    void onPurchaseFailed(String message);

    void onPurchaseCancelled();

    void onConsumeCurrentSuccess();

    void onConsumeCurrentFailed(String message);

    void onConsumeHistorySuccess();

    void onConsumeHistoryFailed(String message);
}
