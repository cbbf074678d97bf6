package com.torrora.android.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.model.SdkInfo;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;
import com.torrora.android.sdk.service.account.AccountBinder;
import com.torrora.android.sdk.service.account.FacebookBinder;
import com.torrora.android.sdk.service.account.PaymentBinder;
import com.torrora.android.sdk.service.account.UserCenterBinder;
import com.torrora.android.sdk.utils.CommonUtils;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's service: a client binds it with one of the actions below for that binder. The
 * binders run their requests one at a time on the worker thread and report by broadcast in the
 * app's own package: the action is the command, with extras "result" and "data" or "message".
 */
public class QuickGameSdkService extends Service {
    public static final String ACTION_ACCOUNT = "com.torrora.android.sdk.service.ACCOUNT";
    public static final String ACTION_USER_CENTER = "com.torrora.android.sdk.service.USER_CENTER";
    public static final String ACTION_PAYMENT = "com.torrora.android.sdk.service.PAYMENT";
    public static final String ACTION_FACEBOOK = "com.torrora.android.sdk.service.FACEBOOK";

    /**
     * Tasks run on one thread, in the order given, one at a time. After onDestroy's shutdown,
     * runTask throws RejectedExecutionException.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private int loginMethod;

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (ACTION_ACCOUNT.equals(action)) {
            return new AccountBinder(this);
        } else if (ACTION_USER_CENTER.equals(action)) {
            return new UserCenterBinder(this);
        } else if (ACTION_PAYMENT.equals(action)) {
            return new PaymentBinder(this);
        } else if (ACTION_FACEBOOK.equals(action)) {
            return new FacebookBinder(this);
        }
        // Any other action, or none, gets no binder, so that bind does not connect.
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    public void runTask(Runnable task) {
        worker.execute(task);
    }

    public void sendResult(String action, boolean result, String data) {
        Intent intent = new Intent(action);
        // Limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        intent.putExtra("result", result);
        intent.putExtra("data", data);
        sendBroadcast(intent);
    }

    /**
     * Leaves "data" null and sets no "message", so a false status carries no text at all.
     */
    public void sendStatus(String action, boolean result) {
        sendResult(action, result, null);
    }

    public void sendSuccess(String action, String data) {
        sendResult(action, true, data);
    }

    /**
     * Puts the text under "message" where sendResult uses "data", so a failure reads its text from
     * another key.
     */
    public void sendError(String action, String message) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("result", false);
        intent.putExtra("message", message);
        sendBroadcast(intent);
    }

    /**
     * How the current user logged in (11 token, 12 e-mail, 13 account or third party, 14 guest).
     */
    public void setLoginMethod(int loginMethod) {
        this.loginMethod = loginMethod;
    }

    /**
     * Logs in with a saved auth token; null on failure, with the server's reply (if any) in
     * msg.obj.
     */
    public UserSession loginWithToken(String authToken, Message msg) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("authToken", authToken);
        JSONObject response = GameApi.autoLogin(QGHttpHelper.buildRequest(this, params));
        // Set before the result check, so the caller sees the reply on failure too.
        msg.obj = response;
        if (!response.optBoolean("result")) {
            return null;
        }
        // Also null when "data" holds no valid session.
        return UserSession.fromJson(response.optString("data"));
    }

    public SdkInfo getSdkInfo() {
        QuickGameSDKImpl sdk = QuickGameSDKImpl.getInstance();
        return new SdkInfo(sdk.getProductCode(), sdk.getChannelCode(), CommonUtils.getSdkVersionCode());
    }

    /**
     * Opens a page of the given kind (3 is the account page) in the browser.
     */
    public void openUrl(int type, String url) {
        // type only goes into the log; the same browser intent is sent for every type.
        QGLog.d("QuickGameSdkService", "openUrl type=" + type + " url=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed when starting an activity from a Service context, or startActivity throws. With
        // no app for ACTION_VIEW it throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
