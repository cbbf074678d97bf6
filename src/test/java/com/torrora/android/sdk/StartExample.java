package com.torrora.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torrora.android.sdk.activity.AccountActivity;
import com.torrora.android.sdk.res.ResourceIds.Id;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.stub.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the SDK the way a game does, under Robolectric (mvn -B -q test -Dtest=StartExample):
 * starts the server stand-in, which points the SDK's server setting at itself, calls
 * QuickGameSDKImpl.init and waits for the channel's settings and notice, opens the account screens and taps through a guest login, a registration
 * and an account login, printing each result.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SdkServer server = SdkServer.start();
        QuickGameSDKImpl.getInstance().init(app, "product-1", "channel-1");
        // init fetches the channel's settings, then the game notice: wait for that reply.
        for (int i = 0; i < 600 && QuickGameSDKImpl.noticeContent == null; i++) {
            Thread.sleep(50);
        }
        System.out.println("init: notice \"" + QuickGameSDKImpl.noticeContent + "\"");
        // The system's part, which Robolectric leaves to the run: the service answers bindService.
        Intent bind = new Intent(app, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_ACCOUNT);
        // Robolectric does not bind services on its own, so a real service is created and its
        // binder is registered for this exact intent.
        QuickGameSdkService service = Robolectric.buildService(QuickGameSdkService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, QuickGameSdkService.class), service.onBind(bind));

        // A null screen extra opens the login screen.
        ActivityController<AccountActivity> screens = open(app, null);
        tap(screens.get(), Id.guestLoginButton);
        // Confirms the guest tips dialog that the guest button shows first.
        tap(screens.get(), Id.okButton);
        print("guest login", screens);

        screens = open(app, "register");
        type(screens.get(), Id.accountInput, "player@example.com");
        type(screens.get(), Id.passwordInput, "secret1");
        ((CheckBox) screens.get().findViewById(Id.agreeCheckBox)).setChecked(true);
        tap(screens.get(), Id.agreementSubmit);
        print("registration", screens);

        screens = open(app, null);
        type(screens.get(), Id.accountInput, "player@example.com");
        type(screens.get(), Id.passwordInput, "secret1");
        tap(screens.get(), Id.loginButton);
        print("account login", screens);
        server.stop();
    }

    private static ActivityController<AccountActivity> open(Application app, String screen) {
        Intent intent = new Intent(app, AccountActivity.class).putExtra(AccountActivity.EXTRA_SCREEN, screen);
        ActivityController<AccountActivity> screens = Robolectric.buildActivity(AccountActivity.class, intent).setup();
        // The screens post work to the main looper, which Robolectric runs only when idled.
        shadowOf(Looper.getMainLooper()).idle();
        return screens;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screens to finish, prints what they hand back to the game and closes them. */
    private static void print(String what, ActivityController<AccountActivity> screens) throws InterruptedException {
        Activity activity = screens.get();
        // Waits up to 30 s for the screen to finish, idling each time so that posted replies are
        // handled.
        for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent result = shadowOf(activity).getResultIntent();
        // The result intent is read only on RESULT_OK, so a cancelled screen with no intent is not
        // touched.
        System.out.println(what + ": " + (shadowOf(activity).getResultCode() == Activity.RESULT_OK
                ? "logged in, uid " + result.getStringExtra("uid") + ", auth token " + result.getStringExtra("authToken")
                : "not logged in"));
        // Destroying the screens lets the next open start a fresh activity.
        screens.pause().stop().destroy();
    }
}
