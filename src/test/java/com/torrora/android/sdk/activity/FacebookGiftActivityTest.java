/*
 * Drives FacebookGiftActivity against the SDK server through the service's ACTION_FACEBOOK binder.
 * Each step that should report an SDK event is handed to call together with a name built from the
 * SDK prefix and a command, and the resulting text is read from the fragment tagged "message". The
 * row helpers ask the list's adapter for a fresh row view and find a child in it, so a check sees
 * what the adapter renders at that position without any scrolling. One test logs in at random and
 * walks the invite, like, claim and share rows; the other opens the screen logged out.
 */
package com.torrora.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.torrora.android.sdk.R;
import com.torrora.android.sdk.facebook.ui.gift.WebPageFragment;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;
import com.torrora.android.sdk.service.account.AccountBinder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookGiftActivityTest extends SdkServiceTestBase {
    private static final String SDK = "com.torrora.android.sdk.";
    private FacebookGiftActivity activity;

    @Before
    public void bindTheServiceForTheScreen() {
        // This registration is by component only, so a bind to QuickGameSdkService that has no
        // registration of its own receives the Facebook binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QuickGameSdkService.class),
                bind(QuickGameSdkService.ACTION_FACEBOOK));
    }

    private void open() throws Exception {
        Intent intent = new Intent(app, FacebookGiftActivity.class).putExtra("serverInfo", "s1").putExtra("roleInfo", "hero");
        // The activity is assigned inside the lambda because the launch itself is the step passed
        // to call.
        call(SDK + "FB_ACT_INIT", () -> activity = Robolectric.buildActivity(FacebookGiftActivity.class, intent).setup().get());
    }

    private View cell(int list, int position, int view) {
        ListView listView = activity.findViewById(list);
        // Passing null as the convert view makes the adapter inflate a new row each time, so the
        // row shows the adapter's current data rather than a recycled view.
        return listView.getAdapter().getView(position, null, listView).findViewById(view);
    }

    private String text(int list, int position, int view) {
        return ((TextView) cell(list, position, view)).getText().toString();
    }

    private int badge(int list, int position, int view) {
        // getCreatedFromResId gives the drawable resource the image was made from, which the test
        // compares with the R.drawable badge ids.
        return shadowOf(((ImageView) cell(list, position, view)).getDrawable()).getCreatedFromResId();
    }

    private String tap(String command, int list, int position, int view) throws Exception {
        call(SDK + command, () -> {
            cell(list, position, view).performClick();
            shadowOf(Looper.getMainLooper()).idle(); // a share is reported once its page is loaded
        });
        return message();
    }

    private String message() {
        View message = activity.getSupportFragmentManager().findFragmentByTag("message").getView();
        return ((TextView) message.findViewById(ResourceIds.Id.messageText)).getText().toString();
    }

    @Test
    public void listsFillAndTapsReportTheirEvents() throws Exception {
        AccountBinder account = bind(QuickGameSdkService.ACTION_ACCOUNT);
        call(SDK + "LOGIN_RAND", account::loginRandom);
        open();
        int invites = ResourceIds.Id.inviteGiftList, likes = ResourceIds.Id.likeGiftList;
        // Before any invite the first invite row reads "0" of "/1" and its badge is hidden.
        assertEquals("0", text(invites, 0, ResourceIds.Id.inviteDetail));
        assertEquals("/1", text(invites, 0, ResourceIds.Id.inviteExtra));
        assertEquals(View.GONE, cell(invites, 0, ResourceIds.Id.inviteBadge).getVisibility());
        assertEquals(R.drawable.badge_incomplete, badge(likes, 0, ResourceIds.Id.likeBadge));

        // Tapping the second row's container sends one invite; afterwards the first row, whose
        // target is 1, is complete (badge shown, container hidden) and the second row reads "1" of
        // "/5".
        assertEquals("Your invitation is sent.", tap("FB_INVITE_EVENT", invites, 1, ResourceIds.Id.inviteContainer));
        assertEquals(View.VISIBLE, cell(invites, 0, ResourceIds.Id.inviteBadge).getVisibility());
        assertEquals(View.GONE, cell(invites, 0, ResourceIds.Id.inviteContainer).getVisibility());
        assertEquals("1", text(invites, 1, ResourceIds.Id.inviteDetail));
        assertEquals("/5", text(invites, 1, ResourceIds.Id.inviteExtra));
        assertEquals("Your gift is claimed.", tap("FB_USER_CLAIM_EVENT", invites, 0, ResourceIds.Id.inviteBadge));
        // A second claim on the same row gets the already-claimed message, so the claimed state is
        // kept between taps.
        assertEquals("This gift is already claimed.", tap("FB_USER_CLAIM_EVENT", invites, 0, ResourceIds.Id.inviteBadge));

        // The like row's badge moves from incomplete to complete after the like, then to claimed
        // after the claim.
        assertEquals("Thank you for your like!", tap("FB_LIKE_EVENT", likes, 0, ResourceIds.Id.likeBadge));
        assertEquals(R.drawable.badge_complete, badge(likes, 0, ResourceIds.Id.likeBadge));
        assertEquals("Your gift is claimed.", tap("FB_USER_CLAIM_EVENT", likes, 0, ResourceIds.Id.likeBadge));
        assertEquals(R.drawable.badge_claimed, badge(likes, 0, ResourceIds.Id.likeBadge));

        WebView page = activity.findViewById(ResourceIds.Id.pageWebView);
        // The page is made to report a finished load before the share tap, since a share is
        // reported only once its page has loaded.
        shadowOf(page).performSuccessfulPageLoadClientCallbacks();
        page.setRight(320); // Robolectric's WebView keeps no frame from layout; a device's has one
        page.setBottom(138);
        assertEquals("Thank you for sharing!", tap("FB_SHARE_EVENT", likes, 1, ResourceIds.Id.likeBadge));
        // The share loads the server's /fb/share page into the gift WebView.
        assertEquals(server.url() + "/fb/share", shadowOf(page).getLastLoadedUrl());
        WebPageFragment pageFragment = (WebPageFragment) activity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.Id.giftPageContainer);
        // With the frame set above, the page has a width and height, and captureBitmap returns a
        // bitmap.
        assertNotNull(pageFragment.captureBitmap());
        assertEquals(R.drawable.badge_complete, badge(likes, 1, ResourceIds.Id.likeBadge));
    }

    @Test
    public void loggedOutTheScreenShowsTheDefaultError() throws Exception {
        // No login happens first, so the screen opens with no session.
        open();
        assertEquals(app.getString(R.string.default_error_message), message());
        // With no session the invite list stays empty.
        assertEquals(0, ((ListView) activity.findViewById(ResourceIds.Id.inviteGiftList)).getCount());
    }
}
