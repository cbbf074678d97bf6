/*
 * Robolectric tests of the ONE store in-app purchase client, driven through OneStorePayManager and
 * through IapPlugin directly. The test plays the host's part by hand. installStore installs the
 * store package and binds its IapService and SavingCallbackService to the real services' binders.
 * answer runs the store screen that was started next, and idle drains the main looper so queued
 * callbacks arrive. One shared callback records every result and error in call order, so
 * assertions index into those lists. tearDown releases the manager after each test.
 */
package com.iap.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.iap.billing.model.PurchaseResult;
import com.torrora.android.sdk.onestore.OneStorePayManager;
import com.valralio.common.exception.IapException;
import com.valralio.ipc.iap.IapService;
import com.valralio.ipc.iap.PaymentActivity;
import com.valralio.ipc.iap.PermissionActivity;
import com.valralio.ipc.iap.SavingCallbackService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class OneStoreBillingTest {
    /**
     * The package that every store component and started screen is addressed to. component and
     * register build their names from it.
     */
    private static final String STORE = "com.skt.skaf.OA00018282";

    private Application app;
    private ShadowApplication host;
    private final List<PurchaseResult> results = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    /**
     * Errors are recorded as "code message", the form that every error assertion compares against.
     */
    private final IapPlugin.IapCallback callback = new IapPlugin.AbstractResponseCallback() {
        @Override
        protected void onResult(PurchaseResult result) {
            results.add(result);
        }

        @Override
        public void onError(String data, String code, String message) {
            errors.add(code + " " + message);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = shadowOf(app);
        // Stops the shadow from calling onServiceDisconnected on unbind. Disconnections then
        // happen only where a test calls that method itself.
        host.setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @After
    public void tearDown() {
        // Runs after every test, including one that fails partway, so a binding left by one test
        // is released before the next.
        OneStorePayManager.release(app);
    }

    /** The host's part: the store app is installed and its two services bind. */
    private void installStore() throws Exception {
        install(STORE);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The service is declared with an intent filter whose action is its class name plus
        // ".ACTION", so a bind by that action resolves to the store's component.
        packages.addServiceIfNotPresent(component(IapService.class));
        packages.addIntentFilterForService(component(IapService.class), new IntentFilter(IapService.class.getName() + ".ACTION"));
        // onBind(null) gives each real service's binder. register hands that binder back to any
        // bind whose intent matches.
        register(IapService.class, Robolectric.setupService(IapService.class).onBind(null));
        register(SavingCallbackService.class, Robolectric.setupService(SavingCallbackService.class).onBind(null));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static ComponentName component(Class<?> service) {
        return new ComponentName(STORE, service.getName());
    }

    private void register(Class<?> service, IBinder binder) {
        // The key must match the intent the client binds with: the service action together with
        // the explicit component.
        Intent intent = new Intent(service.getName() + ".ACTION").setComponent(component(service));
        host.setComponentNameAndServiceForBindServiceForIntent(intent, component(service), binder);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The host's part: the store screen that was started runs. */
    private void answer(Class<? extends Activity> screen) {
        // getNextStartedActivity consumes the intent, so the next call to answer gets the screen
        // started after it.
        Robolectric.buildActivity(screen, host.getNextStartedActivity()).create();
        idle();
    }

    private void purchase(IapPlugin plugin) {
        plugin.requestPurchase("app1", "gem", "Gem pack", "tid1", "payload", callback);
        idle();
    }

    @Test
    public void purchaseReachesTheStoreAndIsUnpaidUnlessTheTestPays() throws Exception {
        installStore();
        OneStorePayManager.init(app, false);
        OneStorePayManager.startPurchase("app1", "gem", "Gem pack", "tid1", "payload", callback);
        idle();
        // The first request shows the store's permission screen. Running it lets the request go on
        // to the payment screen.
        answer(PermissionActivity.class);

        // The payment screen receives the request as JSON in its "param" extra. peek leaves the
        // intent queued for answer to consume next. The product name travels Base64-encoded.
        JSONObject param = new JSONObject(host.peekNextStartedActivity().getStringExtra("param"));
        assertEquals("app1", param.getString("appid"));
        assertEquals("gem", param.getString("product_id"));
        assertEquals("Gem pack", new String(Base64.decode(param.getString("product_name"), Base64.DEFAULT)));
        assertEquals("tid1", param.getString("tid"));
        assertEquals("payload", param.getString("bp_info"));
        assertEquals("4", param.getString("api_version"));
        answer(PaymentActivity.class);
        // Without payNext, the service answers with code 9100 and an empty txid. That answer still
        // reaches onResult, not onError.
        assertEquals("9100", results.get(0).detail.responseCode);
        assertEquals("", results.get(0).detail.txid);

        // payNext makes the following purchase succeed, with code 0000, a txid and a receipt.
        IapService.payNext(app);
        // answer finds the payment screen here with no idle first and no second permission screen,
        // so the start must happen during this call.
        OneStorePayManager.startPurchase("app1", "gem", "Gem pack", "tid2", "payload", callback);
        answer(PaymentActivity.class);
        PurchaseResult paid = results.get(1);
        assertEquals("0000", paid.detail.responseCode);
        assertFalse(paid.detail.txid.isEmpty());
        assertFalse(paid.detail.receipt.isEmpty());
        assertEquals(2, results.size());
        assertEquals(0, errors.size());

        // A request sent on the bound service, which is lost before it answers.
        OneStorePayManager.startPurchase("app1", "gem", "Gem pack", "tid3", "payload", callback);
        // The last bound connection is the IapService one. Calling onServiceDisconnected on it
        // while the tid3 request is pending must fail that request with -1003.
        List<ServiceConnection> bound = host.getBoundServiceConnections();
        bound.get(bound.size() - 1).onServiceDisconnected(component(IapService.class));
        idle();
        assertEquals("-1003 Service disconnect.", errors.get(0));
    }

    @Test
    public void failuresReachTheCallerWithCodeAndMessage() throws Exception {
        installStore();
        // The permission screen is run once, before any request, rather than in answer to one.
        Robolectric.buildActivity(PermissionActivity.class).create();
        IapPlugin plugin = IapPlugin.create(app, "release");
        purchase(plugin);
        // A second purchase made while the first is still unanswered is refused with -1004.
        purchase(plugin);
        assertEquals("-1004 In Progress", errors.get(0));

        List<ServiceConnection> bound = host.getBoundServiceConnections();
        bound.get(bound.size() - 1).onServiceDisconnected(component(IapService.class));
        idle();
        assertEquals("-1003 Service disconnect.", errors.get(1));

        // A null binder leaves the request unanswered. After ten seconds of looper time it fails
        // with -1002.
        register(IapService.class, null);
        purchase(plugin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("-1002 Service not response.", errors.get(2));

        // An unbindable component makes the bind fail. The error -1001 is already recorded without
        // any looper time passing beyond purchase's own idle.
        host.declareComponentUnbindable(component(IapService.class));
        purchase(plugin);
        assertEquals("-1001 Service has not allowed.", errors.get(3));
        // None of the four failures reached onResult.
        assertEquals(0, results.size());
    }

    @Test
    public void withoutTheStoreTheInstallDialogAsks() {
        List<Runnable> trackingHits = new ArrayList<>();
        // AsyncTasks are queued into trackingHits instead of running, so the test can count them.
        // Across the three dialog answers below, one task is submitted.
        ShadowPausedAsyncTask.overrideExecutor(trackingHits::add);
        IapPlugin plugin = IapPlugin.create(app, "release");

        purchase(plugin);
        // With no store installed, purchase shows an install dialog. Accepting it reports -3000
        // and starts an intent that names no package.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("-3000 ONE store service is not installed.", errors.get(0));
        assertNull(host.getNextStartedActivity().getPackage());

        // Once this package is installed, accepting the dialog reports -3002, and the started
        // intent is addressed to that package.
        install("com.skt.skaf.A000Z00040");
        purchase(plugin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("-3002 Trying to install ONE store service.", errors.get(1));
        assertEquals("com.skt.skaf.A000Z00040", host.getNextStartedActivity().getPackage());

        purchase(plugin);
        // Declining the dialog reports -3001.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("-3001 ONE store service install is not allowed by user.", errors.get(2));
        assertEquals(1, trackingHits.size());
    }

    @Test
    public void pluginNeedsApiVersion4AndRefusesUseAfterClose() throws Exception {
        IapPlugin plugin = IapPlugin.create(app, "release");
        plugin.close();
        // After close, the plugin throws IllegalStateException on a purchase.
        assertThrows(IllegalStateException.class, () -> purchase(plugin));

        installStore();
        Robolectric.buildActivity(PermissionActivity.class).create();
        OneStorePayManager.init(app, false);
        OneStorePayManager.startPurchase("app1", "gem", "Gem pack", "tid1", "payload", callback);
        idle();
        // The pending purchase holds one binding, and release unbinds it, so the count drops from
        // 1 to 0.
        assertEquals(1, host.getBoundServiceConnections().size());
        OneStorePayManager.release(app);
        assertEquals(0, host.getBoundServiceConnections().size());

        // Sets the app's "iap:api_version" meta-data to 3. create then refuses to build a plugin
        // and throws IapException.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("iap:api_version", 3);
        assertThrows(IapException.class, () -> IapPlugin.create(app, "release"));
    }

    @Test
    public void connectorAsksTheStoreForPermissionAndWaitsTenSeconds() throws Exception {
        installStore();
        List<String> seen = new ArrayList<>();
        OneStoreConnector.ConnectionListener listener = new OneStoreConnector.ConnectionListener() {
            @Override
            public void onConnected() {
                seen.add("connected");
            }

            @Override
            public void onDisconnected() {
                seen.add("disconnected");
            }
        };
        // connect first starts a screen with the store's IAP permission action, addressed to the
        // store package. The listener hears onConnected only after that screen runs.
        new OneStoreConnector(app, listener).connect();
        idle();
        Intent screen = host.peekNextStartedActivity();
        assertEquals("com.valralio.service.ACTION_PERMISSION_REQUEST_FOR_IAP", screen.getAction());
        assertEquals(STORE, screen.getPackage());
        answer(PermissionActivity.class);
        assertEquals("[connected]", seen.toString());

        new OneStoreConnector(app, listener).connect();
        idle();
        List<ServiceConnection> bound = host.getBoundServiceConnections();
        // Losing the SavingCallbackService binding is passed to the listener as onDisconnected.
        bound.get(bound.size() - 1).onServiceDisconnected(component(SavingCallbackService.class));
        assertEquals("[connected, disconnected]", seen.toString());

        // With the callback service unbindable, the listener hears onDisconnected once ten seconds
        // of looper time have passed.
        host.declareComponentUnbindable(component(SavingCallbackService.class));
        new OneStoreConnector(app, listener).connect();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[connected, disconnected, disconnected]", seen.toString());
    }
}
