/*
 * Drives AccountBinder against the server started by SdkServiceTestBase. Each call runs a binder
 * method, waits for the service's worker and the main looper, then reads the last broadcast under
 * SDK plus an action name. Replies carry a "result" boolean and a "message" string, and some carry
 * a "data" JSON string. The logged-in session lives in the AccountService singleton between calls.
 * The tests clear it with setSession(null) so a later call must rebuild it on its own.
 */
package com.torrora.android.sdk.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;
import com.torrora.android.sdk.stub.SdkServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AccountBinderTest extends SdkServiceTestBase {
    /**
     * Prefix of every broadcast action the service sends; the appended name picks which reply
     * call() collects.
     */
    private static final String SDK = "com.torrora.android.sdk.";
    private AccountBinder binder;

    @Before
    public void bindAccount() {
        binder = bind(QuickGameSdkService.ACTION_ACCOUNT);
    }

    /**
     * A reply without the extra reads as false, so it counts as a failure.
     */
    private static boolean ok(Intent reply) {
        return reply.getBooleanExtra("result", false);
    }

    private UserSession session() {
        return AccountService.getInstance().getSession();
    }

    /** A login's reply, which holds the session's token, is kept out of the device log. */
    private void assertTokenNotLogged() {
        // Checks every line Robolectric captured in this test against the current session's token;
        // the log line itself is the failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(session().getAuthToken()));
        }
    }

    @Test
    public void guestLoginMakesASession() throws Exception {
        assertTrue(ok(call(SDK + "LOGIN_RAND", binder::loginRandom)));
        assertFalse(session().getAuthToken().isEmpty());
        assertFalse(uid().isEmpty());
    }

    @Test
    public void registeredAccountLogsInAndFailuresCarryAMessage() throws Exception {
        // Registering also logs in, which is why uid() has a session to read straight afterwards.
        assertTrue(ok(call(SDK + "ACCOUNT_REGIST", () -> binder.registerAccount("alice", "secret1"))));
        String uid = uid();
        assertTrue(ok(call(SDK + "LOGIN", () -> binder.loginWithAccount("alice", "secret1"))));
        // The same credentials log back into the uid the registration created.
        assertEquals(uid, uid());

        Intent wrong = call(SDK + "LOGIN", () -> binder.loginWithAccount("alice", "secret2"));
        assertFalse(ok(wrong));
        // The server's own message is passed through in the "message" extra.
        assertEquals("Wrong account or password.", wrong.getStringExtra("message"));

        // With the server gone the request cannot connect, and the reply falls back to the
        // default_error_message resource.
        server.stop();
        Intent down = call(SDK + "LOGIN", () -> binder.loginWithAccount("alice", "secret1"));
        assertEquals(app.getString(R.string.default_error_message), down.getStringExtra("message"));
    }

    @Test
    public void autoLoginTakesTheSavedTokenOnly() throws Exception {
        call(SDK + "LOGIN_RAND", binder::loginRandom);
        String token = session().getAuthToken();
        String uid = uid();
        // Clears the session so autoLogin has only the saved token to rebuild it from.
        AccountService.getInstance().setSession(null);

        assertTrue(ok(call(SDK + "AUTO_LOGIN", () -> binder.autoLogin(token))));
        assertEquals(uid, uid());
        // The no-view variant broadcasts under its own action, and an unknown token gets the
        // server's expiry message.
        Intent bad = call(SDK + "AUTO_LOGIN_WITHOUT_VIEW", () -> binder.autoLoginWithoutView("stale"));
        assertFalse(ok(bad));
        assertEquals("The login has expired. Please log in again.", bad.getStringExtra("message"));
    }

    @Test
    public void thirdPartyOpenIdKeepsItsUid() throws Exception {
        // Calls thirdPartyLogin with null as its last argument. This reply holds the session's
        // token, which assertTokenNotLogged then looks for in the log.
        assertTrue(ok(call(SDK + "LOGIN", () -> binder.thirdPartyLogin("facebook", "fb-7", "token", null))));
        assertTokenNotLogged();
        String uid = uid();
        AccountService.getInstance().setSession(null);
        // Logging in again with the same open id, after the session is cleared, gives the earlier
        // uid rather than a new account.
        assertTrue(ok(call(SDK + "LOGIN", () -> binder.thirdPartyLogin("facebook", "fb-7", "token", null))));
        assertEquals(uid, uid());
    }

    @Test
    public void emailCodesRegisterResetAndBind() throws Exception {
        String mail = "guest@mail.test";
        // Before any login there is no guest to register, so this fails.
        Intent none = call(SDK + "GUEST_REGIST_EMAIL", () -> binder.registerGuestByEmail(mail, "1", "pw"));
        assertFalse(ok(none));

        call(SDK + "LOGIN_RAND", binder::loginRandom);
        // The JSON variant returns the server's reply in "data". It echoes the type "1" as
        // sms_type, the address, and a valid_time of "600".
        JSONObject sent = new JSONObject(call(SDK + "EMAIL_VERIFY",
                () -> binder.sendEmailCodeWithJson(mail, "1")).getStringExtra("data"));
        assertTrue(sent.getBoolean("result"));
        assertEquals(1, sent.getInt("sms_type"));
        assertEquals("600", sent.getString("valid_time"));
        assertEquals(mail, sent.getString("email"));

        Intent wrong = call(SDK + "GUEST_REGIST_EMAIL", () -> binder.registerGuestByEmail(mail, "x", "pw1"));
        assertEquals("The verification code is wrong.", wrong.getStringExtra("message"));
        // The server records the code it would have mailed, and this reads it back for the
        // address.
        String code = server.mailedCode(mail);
        assertTrue(ok(call(SDK + "GUEST_REGIST_EMAIL", () -> binder.registerGuestByEmail(mail, code, "pw1"))));

        // A code sent with type "2" is the one resetPassword accepts below.
        assertTrue(ok(call(SDK + "EMAIL_VERIFY", () -> binder.sendEmailCode(mail, "2"))));
        String reset = server.mailedCode(mail);
        assertTrue(ok(call(SDK + "RESET_PASSWORD", () -> binder.resetPassword(mail, reset, "pw2"))));
        assertTrue(ok(call(SDK + "LOGIN", () -> binder.loginWithAccount(mail, "pw2"))));

        String other = "other@mail.test";
        call(SDK + "EMAIL_VERIFY", () -> binder.sendEmailCode(other, "1"));
        // Binds the second address to the account logged in just above; the reply's userData then
        // shows the new email.
        Intent bound = call(SDK + "GUEST_REGIST_EMAIL",
                () -> binder.bindGuestEmail(other, server.mailedCode(other), "pw3"));
        assertTrue(ok(bound));
        assertEquals(other, new JSONObject(bound.getStringExtra("data")).getJSONObject("userData").getString("email"));
    }

    @Test
    public void agreementComesFromTheServerOrTheNotice() throws Exception {
        // fetchUserAgreement asks the server, while fetchCachedAgreement only reads
        // QuickGameSDKImpl.noticeContent.
        assertEquals(SdkServer.AGREEMENT, call(SDK + "USER_AGREEMENT", binder::fetchUserAgreement).getStringExtra("data"));
        QuickGameSDKImpl.noticeContent = "Notice text";
        assertEquals("Notice text", call(SDK + "USER_AGREEMENT", binder::fetchCachedAgreement).getStringExtra("data"));
        QuickGameSDKImpl.noticeContent = null;
        // With no notice kept, the cached fetch replies with failure.
        assertFalse(ok(call(SDK + "USER_AGREEMENT", binder::fetchCachedAgreement)));
    }

    @Test
    public void migrationCodeLogsIntoItsGuest() throws Exception {
        call(SDK + "LOGIN_RAND", binder::loginRandom);
        String guest = uid();
        // The migration code comes from the user-center binder of the same service, issued for the
        // current guest.
        UserCenterBinder userCenter = bind(QuickGameSdkService.ACTION_USER_CENTER);
        String cdkey = new JSONObject(call(SDK + "GET_CDKEY_SUCCESS", userCenter::getCdkey)
                .getStringExtra("data")).getString("cdkey");

        // The check reports the code as registered and echoes it back.
        JSONObject visitor = new JSONObject(call(SDK + "CHECK_REG_VISITOR",
                () -> binder.checkVisitorRegistered(cdkey)).getStringExtra("data"));
        assertTrue(visitor.getBoolean("registered"));
        assertEquals(cdkey, visitor.getString("cdkey"));

        // Registering bob moves the session to a new uid, so the code login below has to bring the
        // guest back.
        call(SDK + "ACCOUNT_REGIST", () -> binder.registerAccount("bob", "pw"));
        assertNotEquals(guest, uid());
        // Code login broadcasts under LOGIN_RAND, the same action as guest login.
        assertTrue(ok(call(SDK + "LOGIN_RAND", () -> binder.loginByCdKey(cdkey))));
        assertEquals(guest, uid());
        assertTokenNotLogged();
        Intent wrong = call(SDK + "LOGIN_RAND", () -> binder.loginByCdKey("NOPE"));
        assertEquals("This code is not valid.", wrong.getStringExtra("message"));
    }

    @Test
    public void accountUrlOpensTheServersPageForTheUid() throws Exception {
        call(SDK + "LOGIN_RAND", binder::loginRandom);
        // NONE matches no reply, so call() returns null. It still waits for the worker and idles
        // the main looper, so the started activity can be read next.
        call(SDK + "NONE", binder::fetchAccountUrl);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The page is the server's URL plus "/account?uid=" and the logged-in uid.
        assertEquals(server.url() + "/account?uid=" + uid(), opened.getDataString());
    }
}
