/*
 * Checks two simple screens under Robolectric. OfficialRechargeActivity loads the URL from the
 * static ChannelConfig.rechargeUrl into its WebView and finishes on Back. Simple_agreement shows
 * the text from its "agree" extra and finishes when its close view is clicked.
 */
package com.torrora.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.torrora.android.sdk.model.ChannelConfig;
import com.torrora.android.sdk.res.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    @Test
    public void rechargeLoadsTheChannelUrlAndBackClosesIt() {
        // Robolectric's WebView only records the URL it is asked to load and fetches nothing, so
        // no server has to listen at this address.
        ChannelConfig.rechargeUrl = "http://127.0.0.1:1/recharge";
        OfficialRechargeActivity activity = Robolectric.setupActivity(OfficialRechargeActivity.class);
        WebView webView = activity.findViewById(ResourceIds.Id.rechargeWebView);
        assertEquals("http://127.0.0.1:1/recharge", shadowOf(webView).getLastLoadedUrl());
        // onKeyDown is called directly with a Back key-down event, so the check covers the
        // activity's own handling of the key.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreementShowsItsTextAndCloses() {
        Intent intent = new Intent().putExtra("agree", "Terms of play");
        // The extra is the only input the screen needs; the intent names no component because
        // buildActivity supplies it.
        Simple_agreement activity = Robolectric.buildActivity(Simple_agreement.class, intent).setup().get();
        assertEquals("Terms of play", ((TextView) activity.findViewById(ResourceIds.Id.agreementText)).getText().toString());
        activity.findViewById(ResourceIds.Id.agreementClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
