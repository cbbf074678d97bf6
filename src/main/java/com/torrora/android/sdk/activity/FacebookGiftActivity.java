/*
 * Splits its layout into three fixed fragment containers and keeps two lists of GiftInfo that
 * mirror the invite and like fragments' rows. Taps turn a row position back into a GiftInfo and
 * call one FacebookBinder event method. Each reply comes back as a prefixed broadcast whose
 * command name maps to an index into COMMANDS. On success, onReply rebuilds both lists and both
 * fragments from the reply's full activity list, then shows the outcome for that index. The share
 * path instead loads the gift's page and reports only when the page finishes loading.
 */
package com.torrora.android.sdk.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torrora.android.sdk.facebook.ui.gift.InviteGiftFragment;
import com.torrora.android.sdk.facebook.ui.gift.LikeGiftFragment;
import com.torrora.android.sdk.facebook.ui.gift.MessageDialogFragment;
import com.torrora.android.sdk.facebook.ui.gift.WebPageFragment;
import com.torrora.android.sdk.facebook.ui.model.GiftInfo;
import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.account.FacebookBinder;
import com.torrora.android.sdk.utils.res.ErrorMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * The social gift screen: the invite list, the like grid and the share page. The game starts it
 * for a logged-in user with the role's "serverInfo" and "roleInfo" as extras. It binds
 * QuickGameSdkService for FacebookBinder and fills the lists from fbActInit; a tap reports its
 * event (an invite, a like, a share once the share page is loaded, or the claim of a completed
 * gift), each successful reply's activity list refills the lists, and a MessageDialogFragment
 * shows the outcome.
 */
public class FacebookGiftActivity extends FragmentActivity
        implements InviteGiftFragment.InviteItemClickListener, LikeGiftFragment.LikeItemClickListener {
    private static final String ACTION_PREFIX = "com.torrora.android.sdk.";
    /**
     * Order matters: a command's position here is the int onReply receives and its index into
     * OUTCOMES. An unknown action gives -1.
     */
    private static final List<String> COMMANDS = Arrays.asList(
            "FB_ACT_INIT", "FB_INVITE_EVENT", "FB_LIKE_EVENT", "FB_SHARE_EVENT", "FB_USER_CLAIM_EVENT");
    /**
     * Index 0, the init reply, has no outcome text, so onReply shows a message only when the
     * command is above 0.
     */
    private static final int[] OUTCOMES = {0, ResourceIds.StringRes.giftInvited, ResourceIds.StringRes.giftLiked,
            ResourceIds.StringRes.giftShared, ResourceIds.StringRes.giftClaimed};

    private InviteGiftFragment inviteFragment;
    private LikeGiftFragment likeFragment;
    private WebPageFragment pageFragment;
    private View pageContainer;
    /**
     * Kept in step with the fragments' rows so a click position maps back to its GiftInfo. onReply
     * clears and refills these lists and the fragments together.
     */
    private final List<GiftInfo> invites = new ArrayList<GiftInfo>();
    private final List<GiftInfo> likes = new ArrayList<GiftInfo>();
    /**
     * Null until the service connects. onItemClick ignores taps while it is null.
     */
    private FacebookBinder binder;
    private String serverInfo;
    private String roleInfo;
    /**
     * The gift whose page is loading. It is cleared after the first finished load, so later loads
     * of the page do not report again.
     */
    private GiftInfo sharing;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (FacebookBinder) service;
            // The first request goes out as soon as the binder arrives, and its reply fills both
            // lists.
            binder.fbActInit(serverInfo, roleInfo);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: com.torrora.android.sdk.FB_SHARE_EVENT becomes FB_SHARE_EVENT, which is
            // index 3.
            onReply(COMMANDS.indexOf(intent.getAction().substring(ACTION_PREFIX.length())),
                    intent.getBooleanExtra("result", false), intent.getStringExtra("data"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.giftActivity);
        serverInfo = getIntent().getStringExtra("serverInfo");
        roleInfo = getIntent().getStringExtra("roleInfo");
        pageContainer = findViewById(ResourceIds.Id.giftPageContainer);

        FragmentManager fm = getSupportFragmentManager();
        // On recreation the fragment manager restores the three fragments, so they are only added
        // on a fresh start. commitNow makes them findable by the lookups just below.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .add(ResourceIds.Id.giftInviteContainer, InviteGiftFragment.newInstance())
                    .add(ResourceIds.Id.giftLikeContainer, LikeGiftFragment.newInstance())
                    .add(ResourceIds.Id.giftPageContainer, WebPageFragment.newInstance())
                    .commitNow();
        }
        inviteFragment = (InviteGiftFragment) fm.findFragmentById(ResourceIds.Id.giftInviteContainer);
        likeFragment = (LikeGiftFragment) fm.findFragmentById(ResourceIds.Id.giftLikeContainer);
        pageFragment = (WebPageFragment) fm.findFragmentById(ResourceIds.Id.giftPageContainer);

        IntentFilter filter = new IntentFilter();
        for (String command : COMMANDS) {
            filter.addAction(ACTION_PREFIX + command);
        }
        // From API 33, RECEIVER_NOT_EXPORTED keeps out broadcasts sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        Intent service = new Intent(this, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_FACEBOOK);
        bindService(service, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindService(connection);
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The page fragment is asked first, then the invite and like fragments. The first one to
        // consume the back key ends the handling.
        for (BaseFragment fragment : new BaseFragment[]{pageFragment, inviteFragment, likeFragment}) {
            if (fragment.onBackPressed())
                return;
        }
        // If nothing consumed it, a visible page is hidden before the activity itself is closed.
        if (pageContainer.getVisibility() == View.VISIBLE)
            pageContainer.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    /**
     * A tap on an invite row's container invites, on its badge claims; a tap on a like cell's
     * badge claims a completed gift, shares a "share" gift and likes the others.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (binder == null)
            return;
        // The position indexes invites for the two invite views and likes for every other view, so
        // it must come from the fragment whose list matches.
        if (view.getId() == ResourceIds.Id.inviteContainer) {
            binder.fbInviteEvent(serverInfo, roleInfo, "1");
        } else if (view.getId() == ResourceIds.Id.inviteBadge) {
            binder.fbUserClaimEvent(serverInfo, roleInfo, invites.get(position).getActId(), "1");
        } else if (likes.get(position).isLikeComplete()) {
            binder.fbUserClaimEvent(serverInfo, roleInfo, likes.get(position).getActId(), "1");
        } else if ("share".equals(likes.get(position).getType())) {
            share(likes.get(position));
        } else {
            binder.fbLikeEvent(serverInfo, roleInfo, "edge.create", likes.get(position).getFbUrl());
        }
    }

    /**
     * Shows the gift's page and, once it is loaded, reports the share with whether its picture was
     * captured.
     */
    private void share(GiftInfo gift) {
        // Kept in a field so that onPageFinished, which runs later, knows which gift to report.
        sharing = gift;
        pageContainer.setVisibility(View.VISIBLE);
        ((WebView) findViewById(ResourceIds.Id.pageWebView)).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Also stops a second onPageFinished for the same page from reporting again, since
                // sharing is cleared after the first report.
                if (sharing == null || binder == null)
                    return;
                // Example: a captured picture sends status "1"; a null capture sends "0".
                String status = pageFragment.captureBitmap() != null ? "1" : "0";
                binder.fbShareEvent(serverInfo, roleInfo, sharing.getFbUrl(), status);
                sharing = null;
            }
        });
        // The load starts only after the client is set, so the finish callback cannot be missed.
        pageFragment.loadUrl(gift.getFbUrl());
    }

    private void onReply(int command, boolean ok, String data) {
        try {
            if (!ok) {
                // A failed reply carries JSON with an optional message. An empty or missing
                // message falls back to the default text.
                String message = new JSONObject(data).optString("message");
                showMessage(TextUtils.isEmpty(message) ? getString(ErrorMessages.defaultErrorMessage) : message);
                return;
            }
            // Any parse or other error here or above falls to the catch, which shows the default
            // error text.
            List<GiftInfo> gifts = GiftInfo.fromJsonArray(data);
            // Each successful reply carries the full activity list, so both lists are rebuilt from
            // scratch rather than patched.
            invites.clear();
            likes.clear();
            inviteFragment.clearItems();
            likeFragment.clearItems();
            for (GiftInfo gift : gifts) {
                // Only type "invite" goes to the invite list. Every other type, share included,
                // lands in the like grid.
                if ("invite".equals(gift.getType())) {
                    invites.add(gift);
                    inviteFragment.addItem(gift);
                } else {
                    likes.add(gift);
                    likeFragment.addItem(gift);
                }
            }
            // Command -1 (unknown) and 0 (init) show nothing; commands 1 to 4 show their OUTCOMES
            // string.
            if (command > 0)
                showMessage(getString(OUTCOMES[command]));
        } catch (Exception e) {
            showMessage(getString(ErrorMessages.defaultErrorMessage));
        }
    }

    private void showMessage(String text) {
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(text);
        // commitAllowingStateLoss lets a reply that arrives after the state is saved still add the
        // dialog instead of throwing.
        getSupportFragmentManager().beginTransaction().add(dialog, "message").commitAllowingStateLoss();
        // The dialog's dismissHandler receives message 0 after 3000 ms, which is three seconds.
        dialog.dismissHandler.sendEmptyMessageDelayed(0, 3000);
    }
}
