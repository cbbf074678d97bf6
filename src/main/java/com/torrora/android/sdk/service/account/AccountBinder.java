/*
 * Runs account operations for bound clients: visitor, token, name-and-password, third-party and
 * cdkey login, plus registration, guest email binding, email codes, password reset, agreement text
 * and an account page URL. Each public request method wraps its work in a Runnable handed to
 * sdkService.runTask; most call a GameApi endpoint with a request from QGHttpHelper.buildRequest
 * and read the response's boolean "result". On success the login-style methods parse "data" into a
 * UserSession, store it in the AccountService singleton, record a numeric login method on the
 * service and broadcast a status. Failures go through sendError or sendResult under the same
 * action string, so listeners filter by action.
 */
package com.torrora.android.sdk.service.account;

import android.os.Binder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.torrora.android.sdk.QuickGameSDKImpl;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.SdkInfo;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.utils.CommonUtils;
import com.torrora.android.sdk.utils.res.ErrorMessages;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binder handed to bound clients of QuickGameSdkService; every request runs its network call
 * through sdkService.runTask and reports back by broadcast under an action string, so callers
 * learn the outcome only from that broadcast, never from a return value.
 */
public class AccountBinder extends Binder {
    /**
     * The binder's only state, assigned only in the constructor; every request reads the service
     * and sends its broadcasts through it.
     */
    private QuickGameSdkService sdkService;

    public AccountBinder(QuickGameSdkService sdkService) {
        this.sdkService = sdkService;
    }

    /** The service the requests run on, for the screens that build a request themselves. */
    public QuickGameSdkService getService() {
        return sdkService;
    }

    /**
     * Builds the error text for a broadcast from a response shaped like {"error":{"message":...}}.
     * A null object, a missing "error" key, a malformed error body or an empty message all fall
     * back to the ErrorMessages.defaultErrorMessage string, so the broadcast message is never empty.
     */
    private void sendError(String errAction, JSONObject object) {
        String msg = null;
        try {
            if (object != null && object.has("error")) {
                // With {"error":{"message":"bad code"}} the broadcast text is "bad code"; with
                // {"error":{}} getString throws, so the catch below substitutes the default
                // message.
                msg = object.getJSONObject("error").getString("message");
            }
        } catch (JSONException e) {
            msg = sdkService.getString(ErrorMessages.defaultErrorMessage);
        }
        if (TextUtils.isEmpty(msg)) {
            msg = sdkService.getString(ErrorMessages.defaultErrorMessage);
        }
        sdkService.sendError(errAction, msg);
    }

    /**
     * Registers a new visitor account with only the common request parameters. On success it
     * reports LOGIN_RAND with login method 14, the same action and code loginByCdKey uses, so a
     * listener cannot tell the two apart by action.
     */
    public void loginRandom() {
        Runnable login = new Runnable() {
            @Override
            public void run() {
                try {
                    // A null map is passed on purpose; buildRequest receives only the common
                    // parameters it adds from sdkService.
                    JSONObject registResponse = GameApi.registerVisitor(QGHttpHelper.buildRequest(sdkService, null));
                    // getBoolean throws a JSONException when "result" is missing or not a boolean,
                    // which lands in the catch below and reports the default message instead of
                    // server text.
                    if (!registResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.LOGIN_RAND", registResponse);
                        return;
                    }
                    // "data" is read as a string and parsed by UserSession.fromJson; a null return
                    // counts as failure and gets the default message.
                    UserSession session = UserSession.fromJson(registResponse.getString("data"));
                    if (session != null) {
                        // The session is stored before the status broadcast, so a listener
                        // reacting to the broadcast can already read it from AccountService.
                        AccountService.getInstance().setSession(session);
                        sdkService.setLoginMethod(14);
                        sdkService.sendStatus("com.torrora.android.sdk.LOGIN_RAND", true);
                    } else {
                        sendError("com.torrora.android.sdk.LOGIN_RAND", null);
                    }
                } catch (Exception e) {
                    // Any exception here, including a failed network call inside GameApi or a
                    // parse error, yields the default message with no server detail.
                    sendError("com.torrora.android.sdk.LOGIN_RAND", null);
                }
            }
        };
        sdkService.runTask(login);
    }

    /**
     * Logs in again with a saved token through sdkService.loginWithToken. On failure the broadcast
     * text comes from whatever JSON that call leaves in msg.obj, read through sendError.
     */
    public void autoLogin(final String autoLoginCode) {
        Runnable login = new Runnable() {
            @Override
            public void run() {
                // When autoLoginCode is null the task does nothing and sends no broadcast, so a
                // caller waiting on AUTO_LOGIN gets no reply.
                if (autoLoginCode != null) {
                    Message msg = new Message();
                    UserSession userSession = sdkService.loginWithToken(autoLoginCode, msg);
                    if (userSession == null) {
                        try {
                            if (msg.obj == null) {
                                sendError("com.torrora.android.sdk.AUTO_LOGIN", null);
                            } else {
                                // If msg.obj holds something other than a JSONObject the cast
                                // throws; the catch only logs it, so no AUTO_LOGIN broadcast is
                                // sent in that case.
                                JSONObject objMsg = (JSONObject)msg.obj;
                                sendError("com.torrora.android.sdk.AUTO_LOGIN", objMsg);
                            }
                        } catch (Exception e) {
                            QGLog.LogException(e);
                        }
                        return;
                    }
                    AccountService.getInstance().setSession(userSession);
                    // Code 11 marks token logins; autoLoginWithoutView records the same code.
                    sdkService.setLoginMethod(11);
                    sdkService.sendStatus("com.torrora.android.sdk.AUTO_LOGIN", true);
                }
            }
        };
        sdkService.runTask(login);
    }

    /**
     * Logs in by username and password and reports under LOGIN with login method 13.
     */
    public void loginWithAccount(final String login, final String password) {
        Runnable loginCommand = new Runnable() {
            @Override
            public void run() {
                // The session is cleared before the request, so after any failed attempt
                // AccountService holds no session, not the previous user's.
                AccountService.getInstance().setSession(null);
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("username", login);
                    // Only the output of CommonUtils.encryptPassword goes into the request, never
                    // the raw password.
                    params.put("password", CommonUtils.encryptPassword(password));
                    JSONObject loginResponse = GameApi.loginByName(QGHttpHelper.buildRequest(sdkService, params));
                    if (!loginResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.LOGIN", loginResponse);
                        return;
                    }
                    UserSession session = UserSession.fromJson(loginResponse.getString("data"));
                    if (session != null) {
                        AccountService.getInstance().setSession(session);
                        sdkService.setLoginMethod(13);
                        sdkService.sendStatus("com.torrora.android.sdk.LOGIN", true);
                    } else {
                        sendError("com.torrora.android.sdk.LOGIN", null);
                    }
                } catch (Exception e) {
                    sendError("com.torrora.android.sdk.LOGIN", null);
                }
            }
        };
        sdkService.runTask(loginCommand);
    }

    /**
     * Binds an email, verification code and password to the current guest account. The
     * precondition check runs on the calling thread before any task is queued. Without a session
     * holding an auth token and a uid, an error with the default message is broadcast at once.
     */
    public void registerGuestByEmail(final String email, final String emailCode, final String password) {
        UserSession session = AccountService.getInstance().getSession();
        if (session == null || TextUtils.isEmpty(session.getAuthToken()) ||
                session.getUserData() == null || TextUtils.isEmpty(session.getUserData().getUid())) {
            sendError("com.torrora.android.sdk.GUEST_REGIST_EMAIL", null);
            return;
        }
        Runnable registerCommand = new Runnable() {
            @Override
            public void run() {
                // The session is read again when the task runs, so the uid sent is whatever the
                // session holds at that moment, not necessarily the one checked above.
                QGUserData guestUser = AccountService.getInstance().getSession().getUserData();
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", guestUser.getUid());
                    params.put("email", email);
                    params.put("code", emailCode);
                    params.put("password", CommonUtils.encryptPassword(password));
                    JSONObject registResponse = GameApi.bindMail(QGHttpHelper.buildRequest(sdkService, params));
                    if (!registResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.GUEST_REGIST_EMAIL", registResponse);
                        return;
                    }
                    UserSession session = UserSession.fromJson(registResponse.getString("data"));
                    if (session != null) {
                        AccountService.getInstance().setSession(session);
                        // Code 12 is also what resetPassword records after a successful reset.
                        sdkService.setLoginMethod(12);
                        sdkService.sendStatus("com.torrora.android.sdk.GUEST_REGIST_EMAIL", true);
                    } else {
                        sendError("com.torrora.android.sdk.GUEST_REGIST_EMAIL", null);
                    }
                } catch (Exception e) {
                    sendError("com.torrora.android.sdk.GUEST_REGIST_EMAIL", null);
                }
            }
        };
        sdkService.runTask(registerCommand);
    }

    /**
     * Logs in with credentials from an external provider. It reports under the same LOGIN action
     * and login method 13 as loginWithAccount, so listeners handle both the same way.
     */
    public void thirdPartyLogin(final String openType, final String userOpenId, final String accessToken, final String appToken) {
        Runnable thirdLoginRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first for the same reason as in loginWithAccount: a failed attempt
                // leaves no session behind.
                AccountService.getInstance().setSession(null);
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("openType", openType);
                    params.put("userOpenId", userOpenId);
                    params.put("access_token", accessToken);
                    params.put("appToken", appToken);
                    Log.d("logindebug", "openType" + openType);
                    Log.d("logindebug", "userOpenId" + userOpenId);
                    JSONObject thirdLoginResponse = GameApi.loginByOtherSdk(QGHttpHelper.buildRequest(sdkService, params));
                    Log.d("logindebug", "result" + thirdLoginResponse.opt("result"));
                    // Read after the debug line above, which uses opt so a missing "result" only
                    // logs null; getBoolean here throws in that case and reaches the catch.
                    boolean success = thirdLoginResponse.getBoolean("result");

                    Log.d("onThirdLoginSuccess", "isSuccess:"+success);
                    Log.d("onThirdLoginSuccess", "error:" + thirdLoginResponse.opt("error"));

                    if (!success) {
                        sendError("com.torrora.android.sdk.LOGIN", thirdLoginResponse);
                        return;
                    }
                    UserSession session = UserSession.fromJson(thirdLoginResponse.getString("data"));
                    if (session != null) {
                        AccountService.getInstance().setSession(session);
                        Log.d("onThirdLoginSuccess", "ThirdLogin success....");
                        sdkService.setLoginMethod(13);
                        sdkService.sendStatus("com.torrora.android.sdk.LOGIN", true);
                    } else {
                        Log.d("onThirdLoginSuccess", "session == null");
                        sendError("com.torrora.android.sdk.LOGIN", null);
                    }
                } catch (Exception e) {
                    Log.d("test",e.toString());
                    sendError("com.torrora.android.sdk.LOGIN", null);
                }
            }
        };
        sdkService.runTask(thirdLoginRunnable);
    }

    /**
     * Passes the service's SdkInfo straight through with no network call.
     */
    public SdkInfo getSdkInfo() {
        return sdkService.getSdkInfo();
    }

    /**
     * Same token login as autoLogin, including the silent no-op on a null token. It reports under
     * AUTO_LOGIN_WITHOUT_VIEW, so listeners for the two flows stay separate.
     */
    public void autoLoginWithoutView(final String guestAuthToken) {
        Runnable login = new Runnable() {
            @Override
            public void run() {
                if (guestAuthToken != null) {
                    Message msg = new Message();
                    UserSession userSession = sdkService.loginWithToken(guestAuthToken, msg);
                    if (userSession == null) {
                        try {
                            if (msg.obj == null) {
                                sendError("com.torrora.android.sdk.AUTO_LOGIN_WITHOUT_VIEW", null);
                            } else {
                                JSONObject objMsg = (JSONObject)msg.obj;
                                sendError("com.torrora.android.sdk.AUTO_LOGIN_WITHOUT_VIEW", objMsg);
                            }
                        } catch (Exception e) {
                            QGLog.LogException(e);
                        }
                        return;
                    }
                    AccountService.getInstance().setSession(userSession);
                    sdkService.setLoginMethod(11);
                    sdkService.sendStatus("com.torrora.android.sdk.AUTO_LOGIN_WITHOUT_VIEW", true);
                }
            }
        };
        sdkService.runTask(login);
    }

    /**
     * Requests an email verification code and always reports through sendSuccess on EMAIL_VERIFY,
     * even on failure. The payload is JSON with a boolean "result", "sms_type" as a number and the
     * echoed "email", plus "valid_time" on success or an error text on failure.
     */
    public void sendEmailCodeWithJson(final String email, final String type) {
        Runnable sendEmailCodeWithData = new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        Map<String, Object> params = new HashMap<>();
                        params.put("email", email);
                        params.put("sendType", type);
                        JSONObject messageResponse = GameApi.sendCodeByEmail(QGHttpHelper.buildRequest(sdkService, params));
                        boolean success = messageResponse.getBoolean("result");
                        JSONObject result = new JSONObject();
                        if (!success) {
                            result.put("result",false);
                            try {
                                // A server failure puts its text under "message", but when the
                                // error body cannot be read the fallback text goes under "error",
                                // so listeners must check both keys.
                                result.put("message", messageResponse.getJSONObject("error").getString("message"));
                            } catch (Exception e) {
                                result.put("error",sdkService.getString(ErrorMessages.defaultErrorMessage));
                            }
                            // Integer.valueOf turns type "2" into the number 2. A non-numeric type
                            // throws here and again in the catch below, where only the outer catch
                            // prints it, so no broadcast is sent.
                            result.put("sms_type",Integer.valueOf(type));
                            result.put("email",email);
                            sdkService.sendSuccess("com.torrora.android.sdk.EMAIL_VERIFY", result.toString());
                        } else {
                            // getString throws when "data" is absent, which the inner catch turns
                            // into a failure payload with the default message.
                            if(TextUtils.isEmpty(messageResponse.getString("data"))) {
                                result.put("result",false);
                                result.put("error",sdkService.getString(ErrorMessages.defaultErrorMessage));
                                result.put("sms_type",Integer.valueOf(type));
                                result.put("email",email);
                                sdkService.sendSuccess("com.torrora.android.sdk.EMAIL_VERIFY", result.toString());
                            } else {
                                // A non-empty "data" that is not a JSON object makes getJSONObject
                                // throw and also ends in the inner catch's failure payload.
                                JSONObject data = messageResponse.getJSONObject("data");
                                // getString converts a numeric field to text, so an "expires_in"
                                // of 300 is reported as "valid_time":"300".
                                String valid_time = data.getString("expires_in");
                                if(TextUtils.isEmpty(valid_time)) {
                                    result.put("result",false);
                                    result.put("error","server error, no return a valid time");
                                    result.put("sms_type",Integer.valueOf(type));
                                    result.put("email",email);
                                    sdkService.sendSuccess("com.torrora.android.sdk.EMAIL_VERIFY", result.toString());
                                } else {
                                    result.put("result",true);
                                    result.put("sms_type",Integer.valueOf(type));
                                    result.put("valid_time", valid_time);
                                    result.put("email",email);
                                    sdkService.sendSuccess("com.torrora.android.sdk.EMAIL_VERIFY", result.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        JSONObject result = new JSONObject();
                        result.put("result",false);
                        result.put("error",sdkService.getString(ErrorMessages.defaultErrorMessage));
                        result.put("sms_type",Integer.valueOf(type));
                        result.put("email",email);
                        sdkService.sendSuccess("com.torrora.android.sdk.EMAIL_VERIFY", result.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        sdkService.runTask(sendEmailCodeWithData);
    }

    /**
     * Sends the same bindMail request as registerGuestByEmail but leaves the stored session
     * unchanged. It reports through sendResult with the server's raw "error" or "data" object as
     * the payload.
     */
    public void bindGuestEmail(final String email, final String emailCode, final String password) {
        UserSession session = AccountService.getInstance().getSession();
        if (session == null || TextUtils.isEmpty(session.getAuthToken()) ||
                session.getUserData() == null || TextUtils.isEmpty(session.getUserData().getUid())) {
            // The precondition failure payload is {"id":0,"message":""}, the same shape the catch
            // below sends.
            JSONObject ret = new JSONObject();
            try {
                ret.put("id", 0);
                ret.put("message", "");
                sdkService.sendResult("com.torrora.android.sdk.GUEST_REGIST_EMAIL", false, ret.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        Runnable bindEmailCommand = new Runnable() {
            @Override
            public void run() {
                QGUserData guestUser = AccountService.getInstance().getSession().getUserData();
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("uid", guestUser.getUid());
                    params.put("email", email);
                    params.put("code", emailCode);
                    params.put("password", CommonUtils.encryptPassword(password));
                    JSONObject bindResponse = GameApi.bindMail(QGHttpHelper.buildRequest(sdkService, params));
                    boolean success = bindResponse.getBoolean("result");
                    if (!success) {
                        // A failed response without an "error" object throws here and falls into
                        // the catch, producing the generic payload.
                        sdkService.sendResult("com.torrora.android.sdk.GUEST_REGIST_EMAIL", success, bindResponse.getJSONObject("error").toString());
                    } else {
                        sdkService.sendResult("com.torrora.android.sdk.GUEST_REGIST_EMAIL", success, bindResponse.getJSONObject("data").toString());
                    }
                } catch (Exception e) {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("id", 0);
                        ret.put("message", "");
                        sdkService.sendResult("com.torrora.android.sdk.GUEST_REGIST_EMAIL", false, ret.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        };
        sdkService.runTask(bindEmailCommand);
    }

    /**
     * Fetches the agreement from the server and broadcasts the "agreement" string from "data" on
     * USER_AGREEMENT.
     */
    public void fetchUserAgreement() {
        Runnable fetchAgreement = new Runnable() {
            @Override
            public void run() {
                try {
                    // No extra parameters are needed; a null map gives only the common ones, as in
                    // loginRandom.
                    JSONObject userAgreementResponse = GameApi.getServerAgreement(QGHttpHelper.buildRequest(sdkService, null));
                    if (!userAgreementResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.USER_AGREEMENT", userAgreementResponse);
                    } else {
                        JSONObject data = userAgreementResponse.getJSONObject("data");
                        String statement = data.getString("agreement");
                        sdkService.sendSuccess("com.torrora.android.sdk.USER_AGREEMENT", statement);
                    }
                } catch (Exception e) {
                    sendError("com.torrora.android.sdk.USER_AGREEMENT", null);
                }
            }
        };
        sdkService.runTask(fetchAgreement);
    }

    /**
     * Asks the server whether this device's visitor is registered. The cdkey argument is not sent
     * to the server; it is added to the returned "data" object under "cdkey" so the listener gets
     * it back with the answer.
     */
    public void checkVisitorRegistered(final String cdkey) {
        Runnable checkVisitor = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject checkVisitorResponse = GameApi.checkVisitorRegistered(QGHttpHelper.buildRequest(sdkService, null));
                    Log.d("QGAccountBinder","checkVistor==="+checkVisitorResponse.toString());
                    if (!checkVisitorResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.CHECK_REG_VISITOR", checkVisitorResponse);
                    } else {
                        JSONObject result = checkVisitorResponse.getJSONObject("data");
                        // put modifies the parsed response object itself, and that same object is
                        // then serialised into the broadcast.
                        result.put("cdkey",cdkey);
                        Log.d("QGAccountBinder","final data==="+result.toString());
                        sdkService.sendResult("com.torrora.android.sdk.CHECK_REG_VISITOR", true, result.toString());
                    }
                } catch (Exception e) {
                    sendError("com.torrora.android.sdk.CHECK_REG_VISITOR", null);
                }
            }
        };
        sdkService.runTask(checkVisitor);
    }

    /**
     * Requests an email code like sendEmailCodeWithJson but forwards the server's raw "error" or
     * "data" JSON through sendResult, not a rebuilt payload.
     */
    public void sendEmailCode(final String email, final String type) {
        Runnable sendEmailCodeCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("email", email);
                    params.put("sendType", type);
                    JSONObject messageResponse = GameApi.sendCodeByEmail(QGHttpHelper.buildRequest(sdkService, params));
                    boolean success = messageResponse.getBoolean("result");
                    if (!success) {
                        sdkService.sendResult("com.torrora.android.sdk.EMAIL_VERIFY", success, messageResponse.getJSONObject("error").toString());
                    } else {
                        sdkService.sendResult("com.torrora.android.sdk.EMAIL_VERIFY", success, messageResponse.getJSONObject("data").toString());
                    }
                } catch (Exception e) {
                    // Any exception, including a missing "error" or "data" object, produces
                    // {"id":0,"message":""} with a false flag.
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("id", 0);
                        ret.put("message", "");
                        sdkService.sendResult("com.torrora.android.sdk.EMAIL_VERIFY", false, ret.toString());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        };
        sdkService.runTask(sendEmailCodeCommand);
    }

    /**
     * Resets the password with an emailed code. A successful reset also logs the user in: the
     * returned "data" becomes the new session with login method 12.
     */
    public void resetPassword(final String email, final String emailCode, final String newPassword) {
        Runnable resetPasswordCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("email", email);
                    params.put("code", emailCode);
                    // The new password is passed through CommonUtils.encryptPassword, as in the
                    // login and registration methods.
                    params.put("newPassword", CommonUtils.encryptPassword(newPassword));
                    JSONObject resetPasswordResponse = GameApi.findPasswordByEmail(QGHttpHelper.buildRequest(sdkService, params));
                    if (!resetPasswordResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.RESET_PASSWORD", resetPasswordResponse);
                        return;
                    }
                    UserSession session = UserSession.fromJson(resetPasswordResponse.getString("data"));
                    if (session != null) {
                        AccountService.getInstance().setSession(session);
                        sdkService.setLoginMethod(12);
                        sdkService.sendStatus("com.torrora.android.sdk.RESET_PASSWORD", true);
                    } else {
                        sendError("com.torrora.android.sdk.RESET_PASSWORD", null);
                    }
                } catch (Exception e) {
                    sendError("com.torrora.android.sdk.RESET_PASSWORD", null);
                }
            }
        };
        sdkService.runTask(resetPasswordCommand);
    }

    /**
     * Reports the agreement text cached in the static QuickGameSDKImpl.noticeContent without a
     * network call. It uses the same USER_AGREEMENT action as fetchUserAgreement, so one listener
     * serves both.
     */
    public void fetchCachedAgreement() {
        Runnable fetchCachedAgreementCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    // A null cache gives the default error message; an empty string is not treated
                    // as missing and is broadcast as is.
                    if (QuickGameSDKImpl.noticeContent == null) {
                        sendError("com.torrora.android.sdk.USER_AGREEMENT", null);
                        return;
                    }
                    sdkService.sendSuccess("com.torrora.android.sdk.USER_AGREEMENT", QuickGameSDKImpl.noticeContent);
                } catch (Exception exception) {
                    sendError("com.torrora.android.sdk.USER_AGREEMENT", null);
                }
            }
        };
        sdkService.runTask(fetchCachedAgreementCommand);
    }

    /**
     * Activates a cdkey and, on success, logs in with the returned session. It reports like
     * loginRandom, under LOGIN_RAND with login method 14.
     */
    public void loginByCdKey(final String cdKey) {
        Runnable loginCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("cdkey",cdKey);
                    JSONObject loginResponse = GameApi.activateCdKey(QGHttpHelper.buildRequest(sdkService, params));
                    Log.d("QGAccountBinder","loginBykey="+loginResponse.opt("result"));
                    if (!loginResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.LOGIN_RAND", loginResponse);
                        return;
                    }
                    UserSession session = UserSession.fromJson(loginResponse.getString("data"));
                    if (session != null) {
                        AccountService.getInstance().setSession(session);
                        sdkService.setLoginMethod(14);
                        sdkService.sendStatus("com.torrora.android.sdk.LOGIN_RAND", true);
                    } else {
                        sendError("com.torrora.android.sdk.LOGIN_RAND",null);
                    }
                } catch (Exception exception) {
                    sendError("com.torrora.android.sdk.LOGIN_RAND",null);
                }
            }
        };
        sdkService.runTask(loginCommand);
    }

    /**
     * Creates a username and password account; registration also logs in, storing the returned
     * session with login method 13 under ACCOUNT_REGIST.
     */
    public void registerAccount(final String account, final String password) {
        Runnable registerCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("username", account);
                    params.put("password", CommonUtils.encryptPassword(password));
                    JSONObject registResponse = GameApi.registerUser(QGHttpHelper.buildRequest(sdkService, params));
                    if (!registResponse.getBoolean("result")) {
                        sendError("com.torrora.android.sdk.ACCOUNT_REGIST", registResponse);
                        return;
                    }
                    UserSession session = UserSession.fromJson(registResponse.getString("data"));
                    if (session != null) {
                        AccountService.getInstance().setSession(session);
                        sdkService.setLoginMethod(13);
                        sdkService.sendStatus("com.torrora.android.sdk.ACCOUNT_REGIST", true);
                    } else {
                        sendError("com.torrora.android.sdk.ACCOUNT_REGIST",null);
                    }
                } catch (Exception e) {
                    sendError("com.torrora.android.sdk.ACCOUNT_REGIST",null);
                }
            }
        };
        sdkService.runTask(registerCommand);
    }

    /**
     * Fetches the account page URL for the current user and opens it through sdkService.openUrl.
     * It sends no broadcast on any path, so without a session or on a failed response nothing
     * visible happens.
     */
    public void fetchAccountUrl() {
        Runnable fetchAccountUrlCommand = new Runnable() {
            @Override
            public void run() {
                try {
                    // With no stored session, getSession() returns null and this line throws; the
                    // empty catch below ends the task.
                    QGUserData user = AccountService.getInstance().getSession().getUserData();
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("uid",user.getUid());
                    JSONObject accountUrlResponse = GameApi.getAccountUrl(QGHttpHelper.buildRequest(sdkService, params));
                    if (accountUrlResponse.getBoolean("result")) {
                        JSONObject data = accountUrlResponse.getJSONObject("data");
                        String url = data.getString("url");
                        // The "http" prefix check also accepts "https" URLs; any other scheme or
                        // an empty URL is not opened.
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            sdkService.openUrl(3, url);
                        }
                    }
                } catch (Exception exception) {}
            }
        };
        sdkService.runTask(fetchAccountUrlCommand);
    }
}
