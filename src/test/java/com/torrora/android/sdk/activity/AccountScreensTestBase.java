/*
 * Prepares each account-screen test: it starts a fresh SdkServer, initialises the SDK for channel
 * "channel-1" with no session, and creates a QuickGameSdkService whose binder Robolectric returns
 * when the application binds the ACTION_ACCOUNT intent. Subclasses call open to launch
 * AccountActivity on a named screen, drive it with type and click, and call settle to wait for the
 * service's queued requests and their broadcasts. After each test the server stops and the static
 * ChannelConfig and QuickGameSDKImpl flags go back to false or null, so no test carries its
 * settings into the next.
 */
package com.torrora.android.sdk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.model.ChannelConfig;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;
import com.torrora.android.sdk.stub.SdkServer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game's part and the system's: a fresh stand-in server, the SDK's init, and
 * QuickGameSdkService registered for the host activity's bindService.
 */
public abstract class AccountScreensTestBase {
    protected Application app;
    protected SdkServer server;
    protected QuickGameSdkService service;
    protected ActivityController<AccountActivity> controller;

    @Before
    public void startServerAndService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SdkServer.start();
        SdkServiceTestBase.initSdk(app, "channel-1");
        // Clearing the singleton's session makes every test start logged out, whatever an earlier
        // test left behind.
        AccountService.getInstance().setSession(null);
        service = Robolectric.buildService(QuickGameSdkService.class).create().get();
        Intent bind = new Intent(app, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_ACCOUNT);
        // Robolectric does not start bound services by itself; this tells the shadow application
        // to answer a bind with this intent by connecting to the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, QuickGameSdkService.class), service.onBind(bind));
    }

    @After
    public void resetSettings() {
        server.stop();
        // These fields are static, so a value set by one test would otherwise stay in force for
        // every later test in the same run.
        ChannelConfig.hideAccountLogin = ChannelConfig.thirdPartyEnabled = ChannelConfig.googleEnabled = false;
        ChannelConfig.facebookEnabled = QuickGameSDKImpl.isForSevenSenses = false;
        QuickGameSDKImpl.agreementContent = null;
    }

    protected AccountActivity open(String screen) {
        Intent intent = new Intent(app, AccountActivity.class).putExtra(AccountActivity.EXTRA_SCREEN, screen);
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever those steps posted to the main thread before the test looks at the views.
        controller = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** Lets the service's worker finish its requests and the main thread take their broadcasts. */
    protected void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued on the service's worker behind the tasks already there, so the
        // latch opens only after those requests finish; assertTrue fails the test if that takes
        // longer than 30 seconds.
        service.runTask(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        idle();
    }

    protected static void idle() {
        // Runs everything posted to the main looper so far, which under Robolectric's paused
        // looper would otherwise wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // Idling right after the click lets the handlers and messages the click posted run before
        // the caller asserts.
        activity.findViewById(id).performClick();
        idle();
    }
}
