/*
 * Exercises the GPHelper singleton's billing flow on top of IabHelper, recording each
 * PurchaseCallback call as a string in seen so that each test compares the whole ordered sequence.
 * setupWithStore installs the com.android.vending package before calling setup, since setup
 * without it reports a failure. purchase launches a purchase and feeds a result back through
 * onActivityResult; a purchase is reported as paid only when IabHelper.payNextPurchase was called
 * before it. record keeps the last paid item for the consume calls, and disposeOnConsume makes the
 * consume callbacks dispose the helper from inside the callback.
 */
package com.torrora.android.sdk.overseas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.torrora.android.sdk.purchase.IabHelper;
import com.torrora.android.sdk.purchase.ItemRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GPHelperTest {
    private final List<String> seen = new ArrayList<>();
    /**
     * The helper is a singleton shared by every test, so setUp sets a new callback before each
     * one.
     */
    private final GPHelper gp = GPHelper.getInstance();
    private Activity activity;
    private ItemRecord record;
    private boolean disposeOnConsume;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        gp.setCallback(new PurchaseCallback() {
            public void onSetupSuccess() { seen.add("setup"); }
            public void onSetupFailed(String message) { seen.add("setupFailed:" + message); }
            public void onInventoryFound(ItemRecord purchase) { seen.add("found:" + purchase.getSku()); }
            public void onInventoryEmpty() { seen.add("empty"); }
            public void onQueryFailed(String message) { seen.add("queryFailed"); }
            public void onPurchaseSuccess(ItemRecord purchase) {
                record = purchase;
                seen.add("paid:" + purchase.getSku());
            }
            public void onPurchaseFailed(String message) { seen.add("failed"); }
            public void onPurchaseCancelled() { seen.add("cancelled"); }
            public void onConsumeCurrentSuccess() {
                seen.add("consumed");
                // Disposing from inside the callback checks that the helper can be torn down while
                // it is still delivering the result.
                if (disposeOnConsume) gp.dispose();
            }
            public void onConsumeCurrentFailed(String message) { seen.add("consumeFailed"); }
            public void onConsumeHistorySuccess() {
                seen.add("historyConsumed");
                if (disposeOnConsume) gp.dispose();
            }
            public void onConsumeHistoryFailed(String message) { seen.add("historyFailed:" + message); }
        });
    }

    private void setupWithStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        gp.setup(activity);
    }

    private void purchase(String sku, int resultCode) {
        gp.launchPurchase(activity, sku, "ext");
        gp.onActivityResult(10001, resultCode, null);
    }

    @Test
    public void setupNeedsThePlayStore() {
        // The first setup fails because the store is missing; the second, after installing it,
        // succeeds, so setup can be tried again on the same helper.
        gp.setup(activity);
        setupWithStore();
        assertEquals(List.of("setupFailed:Google Play Store is not installed. (response: Billing unavailable)",
                "setup"), seen);
    }

    @Test
    public void inventoryHoldsOnlyPaidPurchases() {
        setupWithStore();
        // Querying before any purchase reports empty; after the paid purchase the same query finds
        // the item.
        gp.queryInventory("gem.inventory");
        IabHelper.payNextPurchase();
        purchase("gem.inventory", Activity.RESULT_OK);
        gp.queryInventory("gem.inventory");
        assertEquals(List.of("setup", "empty", "paid:gem.inventory", "found:gem.inventory"), seen);
    }

    @Test
    public void purchaseIsUnpaidUnlessTheTestPays() {
        setupWithStore();
        // Without payNextPurchase a RESULT_OK purchase is still reported as failed,
        // RESULT_CANCELED reports cancelled, and only the purchase right after payNextPurchase is
        // paid.
        purchase("gem.buy", Activity.RESULT_OK);
        purchase("gem.buy", Activity.RESULT_CANCELED);
        IabHelper.payNextPurchase();
        purchase("gem.buy", Activity.RESULT_OK);
        assertEquals(List.of("setup", "failed", "cancelled", "paid:gem.buy"), seen);
    }

    @Test
    public void consumedItemsLeaveTheInventory() {
        setupWithStore();
        IabHelper.payNextPurchase();
        purchase("gem.current", Activity.RESULT_OK);
        gp.consumeCurrent(record);
        IabHelper.payNextPurchase();
        purchase("gem.history", Activity.RESULT_OK);
        // Consuming the item removes it, so the next query reports empty and a second consume
        // fails with "Item not owned".
        gp.consumeHistory(record);
        gp.queryInventory("gem.history");
        gp.consumeHistory(record);
        assertEquals(List.of("setup", "paid:gem.current", "consumed", "paid:gem.history", "historyConsumed",
                "empty", "historyFailed:Item not owned"), seen);
    }

    @Test
    public void gameMayDisposeInTheConsumeCallbacks() {
        disposeOnConsume = true;
        setupWithStore();
        IabHelper.payNextPurchase();
        purchase("gem.current", Activity.RESULT_OK);
        gp.consumeCurrent(record);
        // After the helper disposed itself in the consume callback, setup works again and a new
        // purchase can be made.
        setupWithStore();
        IabHelper.payNextPurchase();
        purchase("gem.history", Activity.RESULT_OK);
        gp.consumeHistory(record);
        assertEquals(List.of("setup", "paid:gem.current", "consumed", "setup", "paid:gem.history", "historyConsumed"),
                seen);
    }

    @Test
    public void disposedHelperReachesNothing() {
        setupWithStore();
        gp.launchPurchase(activity, "gem.disposed", "ext");
        gp.dispose();
        // Once disposed, the pending purchase's result and the next launch produce no callbacks,
        // so seen holds only the setup.
        gp.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        gp.launchPurchase(activity, "gem.disposed", "ext");
        assertEquals(List.of("setup"), seen);
    }
}
