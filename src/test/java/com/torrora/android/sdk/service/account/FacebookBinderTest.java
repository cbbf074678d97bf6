/*
 * Runs the five FacebookBinder calls twice, first logged out and then after a guest login. Logged
 * out, each reply has result false and a data object whose id is 0. Logged in, each succeeds and
 * its data is a JSON array. The array from the last call is checked for the state the earlier
 * calls left.
 */
package com.torrora.android.sdk.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookBinderTest extends SdkServiceTestBase {
    private static final String SDK = "com.torrora.android.sdk.";

    @Test
    public void activityCallsReportTheServersList() throws Exception {
        FacebookBinder facebook = bind(QuickGameSdkService.ACTION_FACEBOOK);
        // LinkedHashMap keeps insertion order, so the calls run as init, invite, like, share,
        // claim in both loops; the statuses below depend on that order.
        Map<String, Runnable> calls = new LinkedHashMap<>();
        calls.put("FB_ACT_INIT", () -> facebook.fbActInit("s1", "r1"));
        calls.put("FB_INVITE_EVENT", () -> facebook.fbInviteEvent("s1", "r1", "1"));
        calls.put("FB_LIKE_EVENT", () -> facebook.fbLikeEvent("s1", "r1", "edge.create", server.url() + "/fb/like"));
        calls.put("FB_SHARE_EVENT", () -> facebook.fbShareEvent("s1", "r1", server.url() + "/fb/share", "1"));
        calls.put("FB_USER_CLAIM_EVENT", () -> facebook.fbUserClaimEvent("s1", "r1", "1", "1"));

        for (Map.Entry<String, Runnable> loggedOut : calls.entrySet()) {
            Intent out = call(SDK + loggedOut.getKey(), loggedOut.getValue());
            // The default of true makes a missing extra fail this check.
            assertFalse(out.getBooleanExtra("result", true));
            assertEquals(0, new JSONObject(out.getStringExtra("data")).getInt("id"));
        }

        AccountBinder account = bind(QuickGameSdkService.ACTION_ACCOUNT);
        call(SDK + "LOGIN_RAND", account::loginRandom);
        // Each reply overwrites this, so only the list from the claim call is checked.
        JSONArray list = null;
        for (Map.Entry<String, Runnable> loggedIn : calls.entrySet()) {
            Intent out = call(SDK + loggedIn.getKey(), loggedIn.getValue());
            assertTrue(out.getBooleanExtra("result", false));
            list = new JSONArray(out.getStringExtra("data"));
        }
        // invited, liked and shared; the first invite gift claimed
        int[] statuses = {2, 0, 1, 1};
        // Only the first four entries are checked, by their index in the server's list.
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(statuses[i], list.getJSONObject(i).getInt("status"));
        }
    }
}
