/*
 * Registers a receiver for the code-request result and five login results, then binds the account
 * service. The first screen is shown only once the binder arrives. Each screen callback records
 * the account to remember (or clears it), shows the waiting dialog and calls one AccountBinder
 * method. The reply returns as a prefixed broadcast that onResult handles. On a login success,
 * onResult saves the remembered account in the "information" preferences and reads the uid and
 * token from AccountService's session.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.torrora.android.sdk.fragment.BaseFragment;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.res.ResourceIds;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.account.AccountBinder;
import com.torrora.android.sdk.ui.account.AccountInputFragment;
import com.torrora.android.sdk.ui.account.AgreementFragment;
import com.torrora.android.sdk.ui.account.GuestTipsFragment;
import com.torrora.android.sdk.ui.account.InfoDialog;
import com.torrora.android.sdk.ui.account.LoginFragment;
import com.torrora.android.sdk.ui.account.RedeemFragment;
import com.torrora.android.sdk.ui.account.VerifyCodeFragment;
import com.torrora.android.sdk.ui.account.VerifyCodeFragment2;
import com.torrora.android.sdk.ui.account.WaitingDialog;
import com.torrora.android.sdk.utils.log.QGLog;
import com.torrora.android.sdk.utils.res.ErrorMessages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the account screens. It shows the screen that the intent's "screen" extra names (login by
 * default; register, redeem or bind), binds QuickGameSdkService for AccountBinder, runs each
 * screen's request through it while WaitingDialog shows, and answers the binder's broadcast: a
 * failure's message in InfoDialog, a login by finishing with RESULT_OK and the session's uid and
 * auth token.
 */
public class AccountActivity extends FragmentActivity implements LoginFragment.LoginListener,
        GuestTipsFragment.GuestTipsListener, AgreementFragment.AgreementListener,
        VerifyCodeFragment.VerifyCodeListener, VerifyCodeFragment2.VerifyListener,
        AccountInputFragment.AccountInputListener, RedeemFragment.RedeemListener,
        WaitingDialog.WaitingListener {

    /**
     * Recognised values are "register", "redeem" and "bind". Anything else, or no extra at all,
     * shows the login screen.
     */
    public static final String EXTRA_SCREEN = "screen";
    /**
     * Every broadcast action is this prefix plus a command name, and onReceive strips it back off
     * before dispatch.
     */
    private static final String ACTION_PREFIX = "com.torrora.android.sdk.";
    /**
     * Results that end in a session: any of these arriving with result true finishes the activity.
     */
    private static final String[] LOGIN_ACTIONS = {"LOGIN", "LOGIN_RAND", "ACCOUNT_REGIST",
            "RESET_PASSWORD", "GUEST_REGIST_EMAIL"};
    // The sendType of an e-mailed code: binding a guest, or resetting a password.
    private static final String CODE_FOR_BINDING = "1";
    private static final String CODE_FOR_RESET = "2";

    /**
     * Null until the service connects and again after it disconnects. The listener methods call it
     * directly, so they must only run while the service is connected.
     */
    private AccountBinder accountBinder;
    /**
     * Holds at most one tracked dialog: showWaiting replaces it, and onResult dismisses and clears
     * it.
     */
    private WaitingDialog waitingDialog;
    /**
     * The account name to store on the next successful login result. It is null for guest and
     * migration-code logins, which leaves the saved account as it was.
     */
    private String pendingAccount;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the service returns an AccountBinder for ACTION_ACCOUNT; any other
            // binder type would throw ClassCastException here.
            accountBinder = (AccountBinder) binder;
            AgreementFragment.setSdkService(accountBinder.getService());
            // The screens send through the binder, so the first one shows once it is here.
            if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
                // When the activity is recreated with its fragments restored, the check above
                // skips this, so no second root screen covers the restored one.
                showFirstScreen();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            accountBinder = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Example: com.torrora.android.sdk.LOGIN_RAND arrives as LOGIN_RAND.
            onResult(intent.getAction().substring(ACTION_PREFIX.length()), intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter starts with the code-request action and then adds the five login actions, six
        // in all.
        IntentFilter filter = new IntentFilter(ACTION_PREFIX + "EMAIL_VERIFY");
        for (String action : LOGIN_ACTIONS) {
            filter.addAction(ACTION_PREFIX + action);
        }
        // From API 33 the export flag can be passed. RECEIVER_NOT_EXPORTED keeps out broadcasts
        // sent by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // BIND_AUTO_CREATE starts the service if needed. The screen stays empty until
        // onServiceConnected runs showFirstScreen.
        bindService(new Intent(this, QuickGameSdkService.class).setAction(QuickGameSdkService.ACTION_ACCOUNT),
                connection, Context.BIND_AUTO_CREATE);
    }

    private void showFirstScreen() {
        String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        if ("register".equals(screen)) {
            onRegister();
        } else if ("redeem".equals(screen)) {
            // onLogin is the login screen's callback that opens RedeemFragment, so here it makes
            // the redeem screen the root.
            onLogin();
        } else if ("bind".equals(screen)) {
            AccountInputFragment bind = AccountInputFragment.newInstance();
            bind.setListener(this);
            show(bind);
        } else {
            LoginFragment login = LoginFragment.newInstance();
            login.setListener(this);
            show(login);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so neither the receiver nor the connection
        // outlives the activity.
        unregisterReceiver(receiver);
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The current screen is asked first. Only a BaseFragment that returns true consumes the
        // key; otherwise the default behaviour pops the back stack or finishes.
        if (!(current instanceof BaseFragment) || !((BaseFragment) current).onBackPressed()) {
            super.onBackPressed();
        }
    }

    /** Shows a screen; the first is the root, later ones go back to the one before. */
    private void show(BaseFragment screen) {
        boolean first = getSupportFragmentManager().findFragmentById(android.R.id.content) == null;
        if (first) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commit();
        } else {
            // Being on the back stack lets the back key and onClose return to the previous screen.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen)
                    .addToBackStack(null).commit();
        }
    }

    private void showWaiting() {
        // A second request sent before the first reply replaces the dialog instead of stacking a
        // second one.
        if (waitingDialog != null) {
            waitingDialog.dismissAllowingStateLoss();
        }
        waitingDialog = WaitingDialog.newInstance();
        // The fragment tag is the localized waiting string.
        waitingDialog.show(getSupportFragmentManager(), getString(ResourceIds.StringRes.waiting));
    }

    private void showInfo(String message) {
        InfoDialog.newInstance(0, message).show(getSupportFragmentManager(), "info");
    }

    private void onResult(String action, Intent intent) {
        // Every result, success or failure, ends the wait first.
        if (waitingDialog != null) {
            waitingDialog.dismissAllowingStateLoss();
            waitingDialog = null;
        }
        boolean ok = intent.getBooleanExtra("result", false);
        // EMAIL_VERIFY never finishes the activity. On success the current screen stays for code
        // entry; on failure only a message is shown.
        if ("EMAIL_VERIFY".equals(action)) {
            // The code request answers with the server's data or error object.
            if (!ok) {
                String message = null;
                try {
                    // If the data cannot be parsed or has no message key, message stays null and
                    // the default error text is shown.
                    message = new JSONObject(intent.getStringExtra("data")).getString("message");
                } catch (JSONException e) {
                    QGLog.LogException(e);
                }
                showInfo(TextUtils.isEmpty(message) ? getString(ErrorMessages.defaultErrorMessage) : message);
            }
            return;
        }
        if (!ok) {
            // Failures of login-type requests carry their text in the message extra, not in JSON.
            showInfo(intent.getStringExtra("message"));
            return;
        }
        if (pendingAccount != null) {
            // commit writes before returning, so the account is stored before the activity
            // finishes.
            getSharedPreferences("information", MODE_PRIVATE).edit().putString("savedAccount", pendingAccount).commit();
        }
        // The uid and token come from the AccountService singleton, not from the broadcast, so
        // that session must already be set when success arrives.
        UserSession session = AccountService.getInstance().getSession();
        setResult(RESULT_OK, new Intent().putExtra("uid", session.getUserData().getUid())
                .putExtra("authToken", session.getAuthToken()));
        finish();
    }

    // Login screen

    @Override
    public void onLogin() {
        // Opens the migration-code screen; its submit comes back through onSubmit(String) while
        // RedeemFragment is the current screen.
        RedeemFragment redeem = RedeemFragment.newInstance();
        redeem.setCallback(this);
        show(redeem);
    }

    @Override
    public void onGuestLogin() {
        GuestTipsFragment tips = GuestTipsFragment.newInstance();
        // When the tips are not needed, this goes straight to the guest login that onConfirm
        // sends.
        if (tips.shouldShowTips(this)) {
            tips.setListener(this);
            show(tips);
        } else {
            onConfirm();
        }
    }

    @Override
    public void onEmailVerify(String email) {
        VerifyCodeFragment verify = new VerifyCodeFragment();
        verify.setEmail(email);
        verify.setListener(this);
        show(verify);
    }

    @Override
    public void onAccountLogin(String account, String password) {
        // Stored so that a successful login saves it for getSavedAccount to return later.
        pendingAccount = account;
        showWaiting();
        accountBinder.loginWithAccount(account, password);
    }

    @Override
    public void onThirdPartyLogin(String source, String name, String email, String accessToken) {
        showWaiting();
        // The name and access token are passed on, the e-mail is dropped, and an empty string goes
        // as the last argument.
        accountBinder.thirdPartyLogin(source, name, accessToken, "");
    }

    @Override
    public void onThirdPartyFailed(String msg) {
        showInfo(msg);
    }

    @Override
    public void onRegister() {
        AgreementFragment register = AgreementFragment.newInstance();
        register.setCallback(this);
        show(register);
    }

    @Override
    public void onBack() {
        // Only sets the result; the activity stays open until something finishes it.
        setResult(RESULT_CANCELED);
    }

    @Override
    public String getSavedAccount() {
        // The account saved by the last successful login that had one, or null if none was ever
        // saved.
        return getSharedPreferences("information", MODE_PRIVATE).getString("savedAccount", null);
    }

    // Guest tips

    @Override
    public void onConfirm() {
        // A guest has no account name, so any earlier one is cleared and the saved account stays
        // unchanged.
        pendingAccount = null;
        showWaiting();
        accountBinder.loginRandom();
    }

    @Override
    public void onCancel() {
        onClose();
    }

    // Register, verify-code, verify-code-2, account-input and redeem screens

    @Override
    public void onClose() {
        // Returns to the previous screen when there is one. On the root screen it closes the
        // activity with whatever result was set before.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onSubmit(String account, String password) {
        pendingAccount = account;
        showWaiting();
        accountBinder.registerAccount(account, password);
    }

    @Override
    public void onRequestCode(String email) {
        showWaiting();
        // The password-reset flow asks for a reset-type code.
        accountBinder.sendEmailCode(email, CODE_FOR_RESET);
    }

    @Override
    public void onSubmitCode(String email, String code, String password) {
        // On success the e-mail becomes the saved account.
        pendingAccount = email;
        showWaiting();
        accountBinder.resetPassword(email, code, password);
    }

    @Override
    public void onResend(String email) {
        showWaiting();
        // Resending from the binding code screen asks for a binding-type code.
        accountBinder.sendEmailCode(email, CODE_FOR_BINDING);
    }

    @Override
    public void onSubmit(String email, String code, String pin) {
        // On success the bound e-mail becomes the saved account.
        pendingAccount = email;
        showWaiting();
        accountBinder.registerGuestByEmail(email, code, pin);
    }

    /** The one-field screens: a migration code logs in, an e-mail is sent a code to bind. */
    @Override
    public void onSubmit(String account) {
        // The current screen decides which of the two one-field flows this is.
        Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
        showWaiting();
        // Example: on RedeemFragment the text is sent as a migration code and nothing is saved;
        // from any other screen it is treated as an e-mail.
        if (current instanceof RedeemFragment) {
            pendingAccount = null;
            accountBinder.loginByCdKey(account);
            return;
        }
        // The code is requested and the code-entry screen is shown at once, without waiting for
        // EMAIL_VERIFY, so a later failure appears as an InfoDialog over that screen.
        accountBinder.sendEmailCode(account, CODE_FOR_BINDING);
        VerifyCodeFragment2 verify = VerifyCodeFragment2.newInstance();
        verify.setEmail(account);
        verify.setCallback(this);
        show(verify);
    }

    @Override
    public void onDialogKey() {
    }
}
