/*
 * Robolectric tests of the account screens in AccountActivity, run against the SdkServer stub.
 * app, server, service, controller, open, type, click, idle and settle are inherited from
 * AccountScreensTestBase. Each test opens a screen by name: null for login, or "register", "bind"
 * or "redeem". It drives the views, uses settle to wait for server calls, and then checks the
 * result the activity finishes with, the toasts and dialogs, or view visibility and backgrounds.
 * Some tests set static SDK state directly, such as ChannelConfig flags, QuickGameSDKImpl fields
 * and the AccountService session.
 */
package com.torrora.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.model.ChannelConfig;
import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;
import com.torrora.android.sdk.res.ResourceIds.DrawableRes;
import com.torrora.android.sdk.res.ResourceIds.Id;
import com.torrora.android.sdk.res.ResourceIds.StringRes;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;
import com.torrora.android.sdk.service.account.AccountBinder;
import com.torrora.android.sdk.stub.SdkServer;
import com.torrora.android.sdk.thirdlogin.GoogleLogin;
import com.torrora.android.sdk.ui.account.InfoDialog;
import com.torrora.android.sdk.utils.CommonUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest extends AccountScreensTestBase {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Compares the resource id the background was created from. That is how the tests tell the
     * normal, focused, error and disabled frames apart.
     */
    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /**
     * The waiting dialog is a fragment tagged with the "waiting" string. Its presence means a call
     * is still running.
     */
    private static boolean waiting(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(activity.getString(StringRes.waiting)) != null;
    }

    /**
     * Returns the info dialog's text, or null when no fragment tagged "info" exists.
     */
    private static String info(FragmentActivity activity) {
        InfoDialog dialog = (InfoDialog) activity.getSupportFragmentManager().findFragmentByTag("info");
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(Id.infoText)).getText().toString();
    }

    /**
     * A finished login means the activity is finishing with RESULT_OK and with an intent whose
     * "uid" equals the session user's uid.
     */
    private void assertLoggedIn(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(AccountService.getInstance().getSession().getUserData().getUid(),
                shadowOf(activity).getResultIntent().getStringExtra("uid"));
    }

    /**
     * Registers straight through GameApi, with the password passed through
     * CommonUtils.encryptPassword. A later login typed into the screen with the plain password
     * then matches.
     */
    private void register(String email, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("username", email);
        params.put("password", CommonUtils.encryptPassword(password));
        assertTrue(GameApi.registerUser(QGHttpHelper.buildRequest(app, params)).optBoolean("result"));
    }

    /**
     * Logs in as a guest through the service's binder rather than a screen, leaving a guest
     * session for the bind and migration tests.
     */
    private void loginAsGuest() throws InterruptedException {
        ((AccountBinder) service.onBind(new Intent(QuickGameSdkService.ACTION_ACCOUNT))).loginRandom();
        settle();
    }

    /**
     * Polls up to 200 times at 50 ms each, about ten seconds, idling the looper every time.
     * Returns null if no activity was started.
     */
    private Intent nextStartedActivity(Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void initFillsTheChannelSettingsAndNoticeThatTheScreensShow() throws Exception {
        // The stub serves these flags for the channel. After initSdk the login screen shows only
        // the enabled providers plus the code and account logins, and hides naver, twitter, guest
        // and the seven-senses row.
        server.setChannel("channel-kr", "thirdPartyEnabled", "googleEnabled", "facebookEnabled", "lineEnabled");
        SdkServiceTestBase.initSdk(app, "channel-kr");
        assertEquals(SdkServer.NOTICE, QuickGameSDKImpl.noticeContent);
        AccountActivity activity = open(null);
        for (int id : new int[]{Id.googleButton, Id.facebookButton, Id.lineButton, Id.verifyCodeButton, Id.loginButton}) {
            assertEquals(View.VISIBLE, visibility(activity, id));
        }
        for (int id : new int[]{Id.naverButton, Id.twitterButton, Id.guestLoginButton, Id.sevenSensesRow}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
        OfficialRechargeActivity recharge = Robolectric.setupActivity(OfficialRechargeActivity.class);
        URL page = new URL(shadowOf((WebView) recharge.findViewById(Id.rechargeWebView)).getLastLoadedUrl());
        // The recharge page URL points at the stub, and its content must name the channel.
        try (InputStream in = page.openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Channel channel-kr"));
        }

        // With hideAccountLogin set and isForSevenSenses on, the account row, account login and
        // code login are hidden. Guest login shows, and Facebook uses its seven-senses label while
        // the Google one stays hidden.
        server.setChannel("channel-7s", "hideAccountLogin", "facebookEnabled");
        SdkServiceTestBase.initSdk(app, "channel-7s");
        QuickGameSDKImpl.isForSevenSenses = true;
        activity = open(null);
        for (int id : new int[]{Id.accountRow, Id.loginButton, Id.verifyCodeButton, Id.facebookButton,
                Id.sevenSensesGoogleText}) {
            assertEquals(View.GONE, visibility(activity, id));
        }
        assertEquals(View.VISIBLE, visibility(activity, Id.guestLoginButton));
        assertEquals(View.VISIBLE, visibility(activity, Id.sevenSensesFacebookText));
    }

    @Test
    public void savedAccountLogsInAndFinishesWithTheResult() throws Exception {
        register("ann@example.com", "secret1");
        // An account saved in prefs "information" under "savedAccount" fills in the account field.
        app.getSharedPreferences("information", 0).edit().putString("savedAccount", "ann@example.com").commit();
        AccountActivity activity = open(null);
        assertEquals("ann@example.com", text(activity, Id.accountInput));
        type(activity, Id.passwordInput, "secret1");
        click(activity, Id.loginButton);
        settle();
        assertLoggedIn(activity);
    }

    @Test
    public void badInputShowsItsToastAndErrorFrameAndSendsNothing() throws Exception {
        AccountActivity activity = open(null);
        // Empty fields give the accountEmpty toast and put both frames in the error state.
        click(activity, Id.loginButton);
        assertEquals(app.getString(StringRes.accountEmpty), ShadowToast.getTextOfLatestToast());
        assertEquals(DrawableRes.inputError, background(activity, Id.accountLayout));
        assertEquals(DrawableRes.inputError, background(activity, Id.passwordLayout));
        type(activity, Id.accountInput, "a b");
        type(activity, Id.passwordInput, "secret1");
        // A malformed account with a valid password gives the accountInvalid toast and returns the
        // password frame to normal. No waiting dialog appears, and after settle the screen is
        // still open, so nothing was sent.
        click(activity, Id.loginButton);
        assertEquals(app.getString(StringRes.accountInvalid), ShadowToast.getTextOfLatestToast());
        assertEquals(DrawableRes.inputNormal, background(activity, Id.passwordLayout));
        assertFalse(waiting(activity));
        settle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void guestTipsShowUntilTickedOffAndConfirmLogsInAsGuest() throws Exception {
        AccountActivity activity = open(null);
        click(activity, Id.guestLoginButton);
        ((CheckBox) activity.findViewById(Id.dontShowAgainCheckBox)).setChecked(true);
        click(activity, Id.okButton);
        settle();
        assertLoggedIn(activity);
        assertTrue(AccountService.getInstance().getSession().getUserData().getUsername().startsWith("guest"));
        // controller holds the last opened screen. It is torn down before the next open.
        controller.pause().stop().destroy();

        activity = open(null);
        click(activity, Id.guestLoginButton);
        assertNull(activity.findViewById(Id.dontShowAgainCheckBox));
        settle();
        assertLoggedIn(activity);
    }

    @Test
    public void registerNeedsTheAgreementThenLogsIn() throws Exception {
        AccountActivity activity = open("register");
        type(activity, Id.accountInput, "bob@example.com");
        type(activity, Id.passwordInput, "secret2");
        click(activity, Id.agreementSubmit);
        // Submitting without ticking the agreement gives a "*Not agree" toast and starts no call.
        assertEquals("*Not agree", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting(activity));
        ((CheckBox) activity.findViewById(Id.agreeCheckBox)).setChecked(true);
        click(activity, Id.agreementSubmit);
        settle();
        assertLoggedIn(activity);
        assertEquals("bob@example.com", AccountService.getInstance().getSession().getUserData().getUsername());
    }

    @Test
    public void agreementLinkShowsTheTextFetchedOnce() throws Exception {
        AccountActivity activity = open("register");
        click(activity, Id.agreementLink);
        // The first tap fetches the agreement text in the background, so the test polls for the
        // Simple_agreement screen that carries it in "agree".
        Intent shown = nextStartedActivity(activity);
        assertEquals(Simple_agreement.class.getName(), shown.getComponent().getClassName());
        assertEquals(SdkServer.AGREEMENT, shown.getStringExtra("agree"));
        // With the server stopped, the second tap still shows the same text at once, with no
        // polling, so the text fetched the first time is kept.
        server.stop();
        click(activity, Id.agreementLink);
        assertEquals(SdkServer.AGREEMENT, shadowOf(activity).getNextStartedActivity().getStringExtra("agree"));
    }

    @Test
    public void guestBindsAnEmailThenResetsItsPassword() throws Exception {
        loginAsGuest();
        AccountActivity activity = open("bind");
        type(activity, Id.usernameInput, "cat@example.com");
        // Confirm mails a code to the address. The stub's mailbox supplies it, and submitting it
        // with a password binds the email to the guest and logs in.
        click(activity, Id.confirmButton);
        settle();
        type(activity, Id.accountInput, server.mailedCode("cat@example.com"));
        type(activity, Id.passwordInput, "secret3");
        click(activity, Id.submitButton);
        settle();
        assertLoggedIn(activity);
        assertEquals("cat@example.com", AccountService.getInstance().getSession().getUserData().getEmail());

        // Enables the email-code route on the login screen.
        ChannelConfig.thirdPartyEnabled = true;
        activity = open(null);
        type(activity, Id.emailInput, "cat@example.com");
        click(activity, Id.verifyCodeButton);
        click(activity, Id.sendCodeButton);
        settle();
        // After a send, the button counts down from "60s", cannot be clicked and shows the
        // disabled background.
        assertFalse(activity.findViewById(Id.sendCodeButton).isClickable());
        assertEquals("60s", text(activity, Id.sendCodeButton));
        assertEquals(DrawableRes.buttonDisabled, background(activity, Id.sendCodeButton));
        // Away to read the mail and back: the countdown still ends.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(activity.findViewById(Id.sendCodeButton).isClickable());
        click(activity, Id.sendCodeButton);
        settle();
        type(activity, Id.accountInput, server.mailedCode("cat@example.com"));
        type(activity, Id.passwordInput, "secret4");
        // The new code and password reset the account's password and log in.
        click(activity, Id.confirmButton);
        settle();
        assertLoggedIn(activity);
        controller.pause().stop().destroy();
        // Runs the looper past anything still scheduled from the countdown after the screen is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    @Test
    public void migrationCodeLogsIn() throws Exception {
        loginAsGuest();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());
        // The server issues a migration code for the guest, returned as data.cdkey. Clearing the
        // session and redeeming that code must log back in as the same uid.
        JSONObject reply = GameApi.viewMigrationCode(QGHttpHelper.buildRequest(app, params));
        String guest = params.get("uid").toString();
        AccountService.getInstance().setSession(null);
        AccountActivity activity = open("redeem");
        type(activity, Id.usernameInput, reply.getJSONObject("data").getString("cdkey"));
        click(activity, Id.confirmButton);
        settle();
        assertLoggedIn(activity);
        assertEquals(guest, AccountService.getInstance().getSession().getUserData().getUid());
    }

    @Test
    public void waitingDialogWhileACallRunsThenTheServersMessage() throws Exception {
        register("dan@example.com", "secret5");
        AccountActivity activity = open(null);
        type(activity, Id.accountInput, "dan@example.com");
        type(activity, Id.passwordInput, "wrong55");
        // performClick with no settle, then executePendingTransactions, shows that the waiting
        // dialog is up while the call runs.
        activity.findViewById(Id.loginButton).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(waiting(activity));
        settle();
        assertFalse(waiting(activity));
        // The server's message shows in the info dialog. Within one second of looper time the
        // dialog is gone, and the screen stays open.
        assertEquals("Wrong account or password.", info(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(info(activity));
        assertFalse(activity.isFinishing());

        ChannelConfig.thirdPartyEnabled = ChannelConfig.googleEnabled = true;
        activity = open(null);
        // With Google enabled on this channel, the tap shows the unavailable message in the info
        // dialog instead of logging in.
        click(activity, Id.googleButton);
        assertEquals("Google sign-in is not available", info(activity));
    }

    @Test
    public void signedInProviderAccountLogsInAsItsOwnUser() throws Exception {
        server.setChannel("channel-kr", "thirdPartyEnabled", "googleEnabled", "lineEnabled");
        SdkServiceTestBase.initSdk(app, "channel-kr");
        // The first two sign-ins share provider id g-1 with different tokens and must map to one
        // uid. g-2 must map to another.
        String[][] accounts = {{"g-1", "Ann", "ann@gmail.test"}, {"g-1", "Ann", "ann@gmail.test"},
                {"g-2", "Bob", "bob@gmail.test"}};
        String[] uids = new String[accounts.length];
        for (int i = 0; i < accounts.length; i++) {
            GoogleLogin.signIn(accounts[i][0], accounts[i][1], accounts[i][2], "token-" + i);
            AccountActivity activity = open(null);
            click(activity, Id.googleButton);
            settle();
            assertLoggedIn(activity);
            uids[i] = shadowOf(activity).getResultIntent().getStringExtra("uid");
            controller.pause().stop().destroy();
        }
        assertEquals(uids[0], uids[1]);
        assertNotEquals(uids[0], uids[2]);
        AccountActivity activity = open(null);
        click(activity, Id.lineButton);
        // LINE is enabled on the channel, but the tap still shows the unavailable message.
        assertEquals("LINE sign-in is not available", info(activity));
    }

    @Test
    public void formsFollowTextAndFocus() {
        AccountActivity activity = open(null);
        type(activity, Id.accountInput, "ann");
        // The clear button appears once the field has text. Tapping it empties the field and hides
        // the button again.
        assertEquals(View.VISIBLE, visibility(activity, Id.accountClear));
        click(activity, Id.accountClear);
        assertEquals("", text(activity, Id.accountInput));
        assertEquals(View.GONE, visibility(activity, Id.accountClear));
        EditText password = activity.findViewById(Id.passwordInput);
        password.setText("secret");
        // The first toggle masks the password and the second reveals it, and each changes the
        // toggle's drawable.
        click(activity, Id.passwordToggle);
        assertSame(PasswordTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(DrawableRes.passwordHidden, background(activity, Id.passwordToggle));
        click(activity, Id.passwordToggle);
        assertSame(HideReturnsTransformationMethod.getInstance(), password.getTransformationMethod());
        assertEquals(DrawableRes.passwordShown, background(activity, Id.passwordToggle));
        // Focus moves the focused frame to the layout around the focused field and returns the
        // other layout to normal.
        activity.findViewById(Id.accountInput).requestFocus();
        assertEquals(DrawableRes.inputFocused, background(activity, Id.accountLayout));
        password.requestFocus();
        assertEquals(DrawableRes.inputNormal, background(activity, Id.accountLayout));
        assertEquals(DrawableRes.inputFocused, background(activity, Id.passwordLayout));

        activity = open("register");
        type(activity, Id.passwordInput, "secret");
        // On the register screen the password field has its own clear button, and the redeem
        // screen does the same for the code field.
        assertEquals(View.VISIBLE, visibility(activity, Id.password_clear));
        click(activity, Id.password_clear);
        assertEquals(View.GONE, visibility(activity, Id.password_clear));

        activity = open("redeem");
        type(activity, Id.usernameInput, "code1");
        assertEquals(View.VISIBLE, visibility(activity, Id.usernameClear));
        click(activity, Id.usernameClear);
        assertEquals(View.GONE, visibility(activity, Id.usernameClear));
    }

    @Test
    public void uppercaseEmailIsRefusedBeforeRegistering() {
        AccountActivity activity = open("register");
        ((CheckBox) activity.findViewById(Id.agreeCheckBox)).setChecked(true);
        type(activity, Id.accountInput, "Eve@example.com");
        type(activity, Id.passwordInput, "secret6");
        // An email with an uppercase letter is refused with a toast before any call starts, even
        // with the agreement ticked.
        click(activity, Id.agreementSubmit);
        assertEquals(app.getString(StringRes.email_uppercase_error), ShadowToast.getTextOfLatestToast());
        assertFalse(waiting(activity));
    }

    @Test
    public void backOnASubScreenReturnsToLoginAndBackThereCancels() {
        // Starts with no session. Back on the login screen then cancels instead of returning a
        // login.
        AccountService.getInstance().setSession(null);
        AccountActivity activity = open(null);
        View register = activity.findViewById(Id.registerText);
        // registerText is tapped with a touch down and up rather than performClick. The register
        // screen then replaces the login form in the same activity.
        register.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        register.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertNotNull(activity.findViewById(Id.agreementSubmit));
        // Back on a sub-screen returns to the login form. Back there finishes with
        // RESULT_CANCELED.
        activity.onBackPressed();
        idle();
        assertNotNull(activity.findViewById(Id.loginButton));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
