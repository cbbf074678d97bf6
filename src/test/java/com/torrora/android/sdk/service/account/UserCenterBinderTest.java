/*
 * Exercises UserCenterBinder against the server, with AccountBinder creating the sessions it
 * needs. The first test runs in one session because each step needs carol's account: fetching user
 * info, binding and unbinding a third-party login, getting a migration code and changing the
 * password. The second test shows a refused code request with a token the server does not know,
 * and then with the server stopped.
 */
package com.torrora.android.sdk.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCenterBinderTest extends SdkServiceTestBase {
    private static final String SDK = "com.torrora.android.sdk.";
    private AccountBinder account;
    private UserCenterBinder userCenter;

    @Before
    public void bindBinders() {
        account = bind(QuickGameSdkService.ACTION_ACCOUNT);
        userCenter = bind(QuickGameSdkService.ACTION_USER_CENTER);
    }

    /**
     * Parses the "data" extra; a reply without it throws here.
     */
    private static JSONObject data(Intent reply) throws Exception {
        return new JSONObject(reply.getStringExtra("data"));
    }

    @Test
    public void userCentreCallsReachTheServer() throws Exception {
        // With no session there is no server message, only the default one.
        Intent out = call(SDK + "GET_USERINFO_ERROR", userCenter::getUserInfo);
        assertEquals(app.getString(R.string.default_error_message), out.getStringExtra("message"));

        call(SDK + "ACCOUNT_REGIST", () -> account.registerAccount("carol", "pw1"));
        String uid = uid();
        // Leaves the session's user data holding just the uid, so the username asserted below can
        // only have come from getUserInfo.
        AccountService.getInstance().getSession().setUserData(QGUserData.fromJson(new JSONObject().put("uid", uid)));
        assertTrue(call(SDK + "GET_USERINFO", userCenter::getUserInfo).getBooleanExtra("result", false));
        assertEquals("carol", AccountService.getInstance().getSession().getUserData().getUsername());

        // The bind reply's data carries the current session's uid.
        Intent bound = call(SDK + "THIRD_LOGIN_BIND", () -> userCenter.bindThirdLogin("g-1", "Gina", "google", "at", "app"));
        assertEquals(uid, data(bound).getString("uid"));
        assertTrue(call(SDK + "THIRD_LOGIN_UNBIND", () -> userCenter.unBindThirdLogin("g-1", "google")).getBooleanExtra("result", false));
        // Unbinding a second time fails, and the server's message sits inside "data" rather than
        // in the "message" extra.
        Intent again = call(SDK + "THIRD_LOGIN_UNBIND", () -> userCenter.unBindThirdLogin("g-1", "google"));
        assertFalse(again.getBooleanExtra("result", true));
        assertEquals("This account is not bound.", data(again).getString("message"));

        assertFalse(data(call(SDK + "GET_CDKEY_SUCCESS", userCenter::getCdkey)).getString("cdkey").isEmpty());

        // A wrong old password is refused. The right one changes it, and the new password then
        // logs carol in.
        Intent wrong = call(SDK + "MODIYF_PASSWORD", () -> userCenter.modifyPassword("nope", "pw2"));
        assertEquals("The old password is wrong.", wrong.getStringExtra("message"));
        assertTrue(call(SDK + "MODIYF_PASSWORD", () -> userCenter.modifyPassword("pw1", "pw2")).getBooleanExtra("result", false));
        assertTrue(call(SDK + "LOGIN", () -> account.loginWithAccount("carol", "pw2")).getBooleanExtra("result", false));
    }

    @Test
    public void refusedCdkeyReportsTheServersError() throws Exception {
        // A session with a token the server does not know: the server answers with its log-in
        // message in "data".
        AccountService.getInstance().setSession(UserSession.fromJson(
                "{\"authToken\":\"stale\",\"userData\":{\"uid\":\"10001\"}}"));
        Intent out = call(SDK + "GET_CDKEY_FAIL", userCenter::getCdkey);
        assertEquals("Please log in first.", data(out).getString("message"));
        // With the server down, the reply carries the default message in the "message" extra
        // instead.
        server.stop();
        Intent down = call(SDK + "GET_CDKEY_FAIL", userCenter::getCdkey);
        assertEquals(app.getString(R.string.default_error_message), down.getStringExtra("message"));
    }
}
