/*
 * Reports in-game social activity events to the server and passes each reply on to the hosting
 * QuickGameSdkService. Each of the five public methods builds a parameter map and passes it
 * through QGHttpHelper.buildRequest to one GameApi call. The map holds the current user's uid, the
 * caller's serverInfo and roleInfo strings, and that method's own extra fields. The network work
 * is wrapped in a Runnable handed to service.runTask. Every outcome is delivered through
 * service.sendResult under a command string fixed per method, and nothing is returned to the
 * caller.
 */
package com.torrora.android.sdk.service.account;

import android.os.Binder;

import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.utils.log.QGLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only the service reference, and none of its methods return data, so callers learn outcomes
 * solely from the command strings sent through the service.
 */
public class FacebookBinder extends Binder{
    /**
     * Set once in the constructor. It is passed to buildRequest with every request, runs every
     * task and carries every reply.
     */
    private QuickGameSdkService service;

    public FacebookBinder(QuickGameSdkService service){
        super();
        this.service = service;

    }

    /**
     * Sends serverInfo and roleInfo with the uid to GameApi.initFbActivity and replies under
     * FB_ACT_INIT. The strings pass through unchanged, so any format the server expects must come
     * from the caller.
     */
    public void fbActInit(final String serverInfo, final String roleInfo) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    // The uid is read inside the task, when it runs. With no session or no user
                    // data this chain throws, and the catch below turns that into the generic
                    // failure reply.
                    params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());
                    JSONObject result = GameApi.initFbActivity(QGHttpHelper.buildRequest(service, params));
                    // getBoolean throws if result is absent or not a boolean, which also ends in
                    // the catch rather than in either branch below.
                    boolean isSuccess = result.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbActInit isSuccess = "+ isSuccess);

                    if (!isSuccess) {
                        // On failure the payload is the server's error object as a JSON string. If
                        // error is missing, the lookup throws and the generic failure is sent
                        // instead.
                        service.sendResult("com.torrora.android.sdk.FB_ACT_INIT", false, result.getJSONObject("error").toString());
                    } else {
                        // Success requires data to be a JSON array. An object or a missing key
                        // throws, so such a server success is reported as the generic failure.
                        service.sendResult("com.torrora.android.sdk.FB_ACT_INIT", true, result.getJSONArray("data").toString());
                    }


                } catch (Exception e) {
                    // Builds {"id":0,"message":""} for any exception, whether it came from the
                    // session lookup, the request or JSON parsing. The cause itself is not
                    // included in the reply.
                    JSONObject error = new JSONObject();
                    try {
                        error.put("id", 0);
                        error.put("message", "");
                        service.sendResult("com.torrora.android.sdk.FB_ACT_INIT", false, error.toString());
                    } catch (Exception e2) {
                        // Reached only if building or sending the fallback fails; then no reply at
                        // all is sent for this command.
                        e2.printStackTrace();
                    }
                }
            }
        };

        // The work is handed to the service rather than done here, so this method has no result of
        // its own.
        service.runTask(action);
    }

    /**
     * Same flow as fbActInit, with totalUser added as a string. It calls GameApi.reportFbInvite
     * and replies under FB_INVITE_EVENT.
     */
    public void fbInviteEvent(final String serverInfo, final String roleInfo,final String totalUser){
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("totalUser", totalUser);

                    JSONObject result = GameApi.reportFbInvite(QGHttpHelper.buildRequest(service, params));
                    boolean isSuccess = result.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbInviteEvent isSuccess = "+ isSuccess);

                    if (!isSuccess) {
                        service.sendResult("com.torrora.android.sdk.FB_INVITE_EVENT", false, result.getJSONObject("error").toString());
                    } else {
                        service.sendResult("com.torrora.android.sdk.FB_INVITE_EVENT", true, result.getJSONArray("data").toString());
                    }


                } catch (Exception e) {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("id", 0);
                        error.put("message", "");
                        service.sendResult("com.torrora.android.sdk.FB_INVITE_EVENT", false, error.toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };

        service.runTask(action);
    }

    /**
     * Same flow, adding edgeType and the URL under the key fburl (lower case, unlike the parameter
     * name). It calls reportFbLike and replies under FB_LIKE_EVENT.
     */
    public void fbLikeEvent(final String serverInfo, final String roleInfo, final String edgeType,final String fbUrl){
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("edgeType", edgeType);
                    params.put("fburl", fbUrl);

                    JSONObject result = GameApi.reportFbLike(QGHttpHelper.buildRequest(service, params));
                    boolean isSuccess = result.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbLikeEvent isSuccess = "+ isSuccess);

                    if (!isSuccess) {
                        service.sendResult("com.torrora.android.sdk.FB_LIKE_EVENT", false, result.getJSONObject("error").toString());
                    } else {
                        service.sendResult("com.torrora.android.sdk.FB_LIKE_EVENT", true, result.getJSONArray("data").toString());
                    }


                } catch (Exception e) {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("id", 0);
                        error.put("message", "");
                        service.sendResult("com.torrora.android.sdk.FB_LIKE_EVENT", false, error.toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };

        service.runTask(action);
    }

    /**
     * Sends fburl and shareStatus to reportFbShare. The success, failure and exception paths match
     * fbActInit, under FB_SHARE_EVENT.
     */
    public void fbShareEvent(final String serverInfo, final String roleInfo, final String fbUrl,final String shareStatus){
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("fburl", fbUrl);
                    params.put("shareStatus", shareStatus);
                    JSONObject result = GameApi.reportFbShare(QGHttpHelper.buildRequest(service, params));
                    boolean isSuccess = result.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbShareEvent isSuccess = "+ isSuccess);

                    if (!isSuccess) {
                        service.sendResult("com.torrora.android.sdk.FB_SHARE_EVENT", false, result.getJSONObject("error").toString());
                    } else {
                        service.sendResult("com.torrora.android.sdk.FB_SHARE_EVENT", true, result.getJSONArray("data").toString());
                    }


                } catch (Exception e) {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("id", 0);
                        error.put("message", "");
                        service.sendResult("com.torrora.android.sdk.FB_SHARE_EVENT", false, error.toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };

        service.runTask(action);
    }

    /**
     * Sends actId and claimStatus to reportFbClaim and replies under FB_USER_CLAIM_EVENT. It has
     * the same three outcomes: the error object, the data array, or the id 0 fallback.
     */
    public void fbUserClaimEvent(final String serverInfo, final String roleInfo, final String actId,final String claimStatus){
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", AccountService.getInstance().getSession().getUserData().getUid());
                    params.put("serverInfo", serverInfo);
                    params.put("roleInfo", roleInfo);
                    params.put("actId", actId);
                    params.put("claimStatus", claimStatus);
                    JSONObject result = GameApi.reportFbClaim(QGHttpHelper.buildRequest(service, params));
                    boolean isSuccess = result.getBoolean("result");
                    QGLog.d("qg.facebookshare.binder", "QGHttpHelper.fbUserClaimEvent isSuccess = "+ isSuccess);

                    if (!isSuccess) {
                        service.sendResult("com.torrora.android.sdk.FB_USER_CLAIM_EVENT", false, result.getJSONObject("error").toString());
                    } else {
                        service.sendResult("com.torrora.android.sdk.FB_USER_CLAIM_EVENT", true, result.getJSONArray("data").toString());
                    }


                } catch (Exception e) {
                    JSONObject error = new JSONObject();
                    try {
                        error.put("id", 0);
                        error.put("message", "");
                        service.sendResult("com.torrora.android.sdk.FB_USER_CLAIM_EVENT", false, error.toString());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        };

        service.runTask(action);
    }
}
