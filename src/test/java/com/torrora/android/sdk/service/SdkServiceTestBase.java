package com.torrora.android.sdk.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.stub.SdkServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The game's side of the service: inits the SDK against a fresh stand-in server, binds
 * QuickGameSdkService for a binder and waits for the broadcast a call sends.
 */
public abstract class SdkServiceTestBase {
    protected Application app;
    protected SdkServer server;
    protected QuickGameSdkService service;

    @Before
    public void startServerAndService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = SdkServer.start();
        initSdk(app, "channel-1");
        // AccountService is a singleton, so a session left by an earlier test is cleared before
        // each one.
        AccountService.getInstance().setSession(null);
        service = Robolectric.buildService(QuickGameSdkService.class).create().get();
    }

    /** The game's init, waiting for the server's replies: the notice is the last thing it keeps. */
    public static void initSdk(Context app, String channelCode) throws InterruptedException {
        // Cleared so the loop below waits for this init's notice, not one kept from an earlier
        // test.
        QuickGameSDKImpl.noticeContent = null;
        QuickGameSDKImpl.getInstance().init(app, "product-1", channelCode);
        // At most 600 polls of 50 ms each, about 30 seconds.
        for (int i = 0; i < 600 && QuickGameSDKImpl.noticeContent == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(QuickGameSDKImpl.noticeContent);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    protected <T> T bind(String action) {
        // The caller's type must match the binder onBind gives for that action. A mismatch throws
        // ClassCastException at the caller's assignment.
        return (T) service.onBind(new Intent(action));
    }

    /** Runs the request and returns the last broadcast under action once the worker is idle. */
    protected Intent call(String action, Runnable request) throws InterruptedException {
        final List<Intent> replies = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        };
        // Registered before the request runs so an early broadcast is not missed.
        app.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        request.run();
        CountDownLatch done = new CountDownLatch(1);
        // The countdown is queued behind the request's work. The 30-second limit fails the test
        // instead of hanging it.
        service.runTask(done::countDown);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Broadcasts are posted to the main looper; idling it delivers them before the receiver is
        // removed.
        shadowOf(Looper.getMainLooper()).idle();
        app.unregisterReceiver(receiver);
        // Null when nothing arrived under action. Of several replies, the last one wins.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    protected String uid() {
        return AccountService.getInstance().getSession().getUserData().getUid();
    }
}
