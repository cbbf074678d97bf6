/*
 * Carries account requests for the logged-in user to the server through GameApi. These fetch the
 * profile, link and unlink third-party logins, fetch a code through viewMigrationCode, and change
 * the password. Each public method puts the session's uid into a parameter map, passes it through
 * QGHttpHelper.buildRequest, and makes the call inside a Runnable handed to service.runTask.
 * Replies reach listeners in three forms: sendResult with a flag and JSON payload, sendStatus with
 * a flag, or sendError through broadcastErrorMessage. getUserInfo and getCdkey check the session
 * before handing off the task; the other methods check it inside the task.
 */
package com.torrora.android.sdk.service.account;

import android.text.TextUtils;
import android.util.Log;

import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.model.UserSession;
import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.utils.CommonUtils;
import com.torrora.android.sdk.utils.res.ErrorMessages;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User Center Binder
 */
public class UserCenterBinder extends android.os.Binder {
    private QuickGameSdkService service;
    public UserCenterBinder(QuickGameSdkService service) {
        super();
        this.service = service;
    }

    /**
     * Unlike PaymentBinder's method of the same name, this reads only error.message, so an error
     * object without id still yields its message. A null result, a missing error, or an unreadable
     * or empty message all fall back to the default string resource.
     */
    private void broadcastErrorMessage(String cmd, JSONObject result) {
        String errorMessage = null;

        if(result != null && result.has("error")) {
            try {
                JSONObject errorData = result.getJSONObject("error");
                errorMessage = errorData.getString("message");
            } catch (JSONException e) {
                errorMessage = service.getString(ErrorMessages.defaultErrorMessage);
            }
        }

        errorMessage = TextUtils.isEmpty(errorMessage) ? service.getString(ErrorMessages.defaultErrorMessage) : errorMessage;

        service.sendError(cmd, errorMessage);
    }


    /**
     * Fetches the user's profile and hands it to AccountService.parseUserInfo. Listeners learn
     * only success or failure, not the data itself.
     */
    public void getUserInfo() {
        UserSession session = AccountService.getInstance().getSession();
        // Checked before any task is created, so a missing login fails at once. The task reads the
        // session again, and if it has gone by then, the lookup throws and the catch reports the
        // same error.
        if (session == null || session.getUserData() == null) {
            broadcastErrorMessage("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
            return;
        }

        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());

                    JSONObject result = GameApi.getUserInfo(QGHttpHelper.buildRequest(service, params));
                    Log.d("QGUserCenterBinder","userInfoResult======"+result.toString());

                    // A missing result throws into the catch. A false result sends the server's
                    // message through broadcastErrorMessage.
                    if (!result.getBoolean("result")) {
                        broadcastErrorMessage("com.torrora.android.sdk.GET_USERINFO_ERROR", result);
                    } else {
                        JSONObject data = result.getJSONObject("data");

                        if (AccountService.getInstance().parseUserInfo(data)) {
                            // Success carries a null payload, and the parsed data is not sent.
                            service.sendResult("com.torrora.android.sdk.GET_USERINFO", true, null);
                        } else {
                            QGLog.e("QGUserCenterBinder", "Parse User Info Error");
                            // When parsing returns false, the default message is sent, because the
                            // reply is not passed on.
                            broadcastErrorMessage("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    broadcastErrorMessage("com.torrora.android.sdk.GET_USERINFO_ERROR", null);
                }
            }
        };

        service.runTask(action);
    }


    /**
     * Asks the server to unlink the account given by userOpenId and openType from the current uid,
     * replying under THIRD_LOGIN_UNBIND.
     */
    public void unBindThirdLogin(final String  userOpenId, final String openType) {
        Runnable action = new Runnable() {
            @Override
            public void run() {

                Log.d("QGUserCenterBinder", "unBindThirdLogin");
                // Read once before the checks below, which look up the session again rather than
                // testing this value.
                QGUserData userData = AccountService.getInstance().getSession() != null
                        ? AccountService.getInstance().getSession().getUserData() : null;

                if (AccountService.getInstance().getSession() != null) {
                    if (AccountService.getInstance().getSession().getUserData() != null) {
                        try {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("uid", userData.getUid());
                            params.put("userOpenId", userOpenId);
                            params.put("openType", openType);

                            JSONObject result = GameApi.unbindOtherSdk(QGHttpHelper.buildRequest(service, params));
                            boolean isSuccess = result.getBoolean("result");

                            // Unlike the replies in FacebookBinder, data here must be a JSON
                            // object. An array or a missing key throws and yields the id 0
                            // fallback.
                            if (!isSuccess) {
                                service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", isSuccess, result.getJSONObject("error").toString());
                            } else {
                                service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", isSuccess, result.getJSONObject("data").toString());
                            }


                        } catch (Exception e) {
                            // The exception, no-user-data and no-session paths all send the same
                            // {"id":0,"message":""}, so a listener cannot tell them apart.
                            JSONObject error = new JSONObject();
                            try {
                                error.put("id", 0);
                                error.put("message", "");
                                service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, error.toString());
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        }
                    } else {
                        JSONObject error = new JSONObject();
                        try {
                            error.put("id", 0);
                            error.put("message", "");
                            service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, error.toString());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("id", 0);
                        error.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_UNBIND", false, error.toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
        };

        service.runTask(action);
    }


    /**
     * Links an external account to the current uid and replies under THIRD_LOGIN_BIND. accessToken
     * goes out under the key access_token, and the other values under their own names.
     */
    public void bindThirdLogin(final String userOpenId, final String otherAccountName, final String openType, final String accessToken, final String appToken) {
        Runnable action = new Runnable() {
            @Override
            public void run() {

                if (AccountService.getInstance().getSession() != null) {
                    UserSession session = AccountService.getInstance().getSession();
                    if (session.getUserData() != null) {
                        try {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("uid", session.getUserData().getUid());
                            params.put("userOpenId", userOpenId);
                            params.put("otherAccountName", otherAccountName);
                            params.put("openType", openType);
                            params.put("access_token", accessToken);
                            params.put("appToken", appToken);

                            JSONObject result = GameApi.bindOtherSdk(QGHttpHelper.buildRequest(service, params));
                            // getBoolean throws when result is absent, so such a reply gets the
                            // generic fallback instead of the server's error object.
                            boolean isSuccess = result.getBoolean("result");

                            Log.d("QGUserCenterBinder", result.toString());

                            if (!isSuccess) {
                                service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", isSuccess, result.getJSONObject("error").toString());
                            } else {
                                service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", isSuccess, result.getJSONObject("data").toString());
                            }


                        } catch (Exception e) {
                            JSONObject error = new JSONObject();
                            try {
                                error.put("id", 0);
                                error.put("message", "");
                                service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, error.toString());
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }

                        }
                    } else {
                        JSONObject error = new JSONObject();
                        try {
                            error.put("id", 0);
                            error.put("message", "");
                            service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, error.toString());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                } else {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("id", 0);
                        error.put("message", "");
                        service.sendResult("com.torrora.android.sdk.THIRD_LOGIN_BIND", false, error.toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            }
        };

        service.runTask(action);
    }


    /**
     * Requests the code from GameApi.viewMigrationCode. Success and failure use two different
     * command strings.
     */
    public void getCdkey() {
        UserSession session = AccountService.getInstance().getSession();
        if (session == null || session.getUserData() == null) {
            // A missing session is reported with sendError under GET_CDKEY_FAIL. A server refusal
            // below uses sendResult under the same command with the error object, so listeners on
            // that command may get either form.
            broadcastErrorMessage("com.torrora.android.sdk.GET_CDKEY_FAIL", null);
            return;
        }

        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {


                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());

                    JSONObject result = GameApi.viewMigrationCode(QGHttpHelper.buildRequest(service, params));
                    Log.d("QGUserCenterBinder","cdkeyResult="+result.toString());

                    boolean isSuccess = result.getBoolean("result");
                    if (!isSuccess) {
                        service.sendResult("com.torrora.android.sdk.GET_CDKEY_FAIL", isSuccess, result.getJSONObject("error").toString());
                    }else{
                        // The data object is sent as a JSON string under GET_CDKEY_SUCCESS, with
                        // the flag true.
                        service.sendResult("com.torrora.android.sdk.GET_CDKEY_SUCCESS", isSuccess, result.getJSONObject("data").toString());
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                    broadcastErrorMessage("com.torrora.android.sdk.GET_CDKEY_FAIL", null);
                }
            }
        };

        service.runTask(action);
    }


    /**
     * Both passwords pass through CommonUtils.encryptPassword before sending. Success is reported
     * with sendStatus rather than sendResult, and every failure goes through broadcastErrorMessage
     * under the same command string.
     */
    public void modifyPassword(final String oldPwd, final String newPwd) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // Session and user data are checked when the task runs, and if either is missing
                // the default message is sent.
                if (AccountService.getInstance().getSession() != null) {
                    QGUserData userData = AccountService.getInstance().getSession().getUserData();
                    if (userData != null) {
                        try {
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("uid", userData.getUid());
                            params.put("oldPassword", CommonUtils.encryptPassword(oldPwd));
                            params.put("newPassword", CommonUtils.encryptPassword(newPwd));

                            JSONObject result = GameApi.changePassword(QGHttpHelper.buildRequest(service, params));

                            // A missing result throws, and that is reported with the default
                            // message rather than any server error text.
                            if (!result.getBoolean("result")) {
                                broadcastErrorMessage("com.torrora.android.sdk.MODIYF_PASSWORD", result);
                            } else {
                                // sendStatus carries only the flag, so no reply data reaches the
                                // listener.
                                service.sendStatus("com.torrora.android.sdk.MODIYF_PASSWORD", true);
                            }

                        } catch (Exception e) {
                            broadcastErrorMessage("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                        }
                    } else {
                        broadcastErrorMessage("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                    }
                } else {
                    broadcastErrorMessage("com.torrora.android.sdk.MODIYF_PASSWORD", null);
                }
            }
        };

        service.runTask(action);
    }

}
