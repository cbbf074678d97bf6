/*
 * Creates purchase orders and checks store purchases with the server, reporting each outcome to
 * QuickGameSdkService. Every public method wraps its work in a Runnable handed to service.runTask,
 * and that task first requires a session with user data from AccountService. A reply counts as a
 * success only when its result field is true; the whole reply is then sent with
 * service.sendSuccess. All other outcomes, including exceptions, go through broadcastErrorMessage,
 * which reduces them to one message string sent with service.sendError.
 */
package com.torrora.android.sdk.service.account;

import android.text.TextUtils;
import android.util.Log;

import com.iap.billing.model.PurchaseResult;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.bean.QGUserData;
import com.torrora.android.sdk.network.GameApi;
import com.torrora.android.sdk.network.QGHttpHelper;
import com.torrora.android.sdk.service.AccountService;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.utils.res.ErrorMessages;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payment Binder
 */
public class PaymentBinder extends android.os.Binder {
    private static final String TAG = "QGPaymentBinder";

    private QuickGameSdkService service;

    public PaymentBinder(QuickGameSdkService service) {
        super();
        this.service = service;
    }

    /**
     * Turns a failed reply into one message. It uses the server's error.message when that can be
     * read and is non-empty, and otherwise the default string resource from ErrorMessages. A null
     * result, or one without error, goes straight to the default.
     */
    private void broadcastErrorMessage(String cmd, JSONObject result) {
        String errorMessage = null;

        Log.d(TAG, "broadcastErrorMessage");

        if(result != null && result.has("error")) {
            try {
                JSONObject errorData = result.getJSONObject("error");
                // Both message and id must be readable. For {"error":{"message":"x"}} the message
                // becomes x, then the id lookup throws and the catch overwrites x with the
                // default.
                errorMessage = errorData.getString("message");

                String id = errorData.getString("id");
                Log.d(TAG, "errorData message" + errorMessage);
                Log.d(TAG, "errorData id" + id);

            } catch (JSONException e) {
                errorMessage = service.getString(ErrorMessages.defaultErrorMessage);
            }
        }



        // Also covers a message that was read but is empty, and the null left when the error key
        // was absent.
        errorMessage = TextUtils.isEmpty(errorMessage) ? service.getString(ErrorMessages.defaultErrorMessage) : errorMessage;

        service.sendError(cmd, errorMessage);
    }


    /**
     * Process to create the order
     */
    public void payOrder(final QGOrderInfo orderInfo, final QGRoleInfo roleInfo) {

        Runnable action = new Runnable() {
            @Override
            public void run() {
                // The session is checked when the task runs, not when payOrder is called. Without
                // one, the failure goes out under PAY_ORDER with the default message.
                if (AccountService.getInstance().getSession() != null && AccountService.getInstance().getSession().getUserData() != null) {
                    try {
                        QGUserData userData = AccountService.getInstance().getSession().getUserData();

                        Log.d(TAG, "userData.getUid() = " + userData.getUid());

                        // Order fields come from orderInfo and role fields from roleInfo, and
                        // productOrderId is sent under the key productOrderNo. A null orderInfo or
                        // roleInfo throws here and is reported through the catch.
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("uid", userData.getUid());
                        params.put("payType", orderInfo.getPayType());
                        params.put("orderSubject", orderInfo.getOrderSubject());
                        params.put("productOrderNo", orderInfo.getProductOrderId());
                        params.put("extrasParams", orderInfo.getExtrasParams());
                        params.put("serverName", roleInfo.getServerName());
                        params.put("roleName", roleInfo.getRoleName());
                        params.put("roleLevel", roleInfo.getRoleLevel());
                        params.put("goodsId", orderInfo.getGoodsId());

                        JSONObject orderResult = GameApi.createOrder(QGHttpHelper.buildRequest(service, params));
                        Log.d(TAG, "orderPay="+orderResult.toString());

                        if (orderResult.has("result")) {
                            Log.d(TAG, "" + orderResult.getBoolean("result"));
                        }

                        // A reply without result counts as a failure, and its error object, if
                        // present, still supplies the message.
                        if (!orderResult.has("result") || !orderResult.getBoolean("result")) {
                            Log.d(TAG, "2222222222222");
                            broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", orderResult);
                        } else {


                            Log.d(TAG, "11111111111");
                            if (orderResult.has("data")) {
                                JSONObject data = orderResult.getJSONObject("data");
                                if (data.has("orderNo")) {
                                    Log.d(TAG,"orderNo=="+ data.getString("orderNo"));
                                    // Writes the server order number back into the caller's
                                    // orderInfo object. A reply without data or orderNo still
                                    // succeeds and leaves that field as it was.
                                    orderInfo.setQkOrderNo(data.getString("orderNo"));
                                }
                            }

                            // The listener receives the full reply JSON, not just data.
                            service.sendSuccess("com.torrora.android.sdk.PAY_ORDER", orderResult.toString());
                        }

                    } catch (Exception e) {
                        Log.d(TAG, "3333333333");
                        // Exceptions pass null, so the server's error text is never used here and
                        // the default message is sent.
                        broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                    }
                } else {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };

        service.runTask(action);
    }




    /**
     * Sends the purchase's txid and receipt, the appId, and dCode as orderNo to
     * GameApi.verifyOnestore, replying under VERIFY_ONESTORE.
     */
    public void verifyOnestore(final QGOrderInfo orderInfo, final String dCode, final PurchaseResult purchaseResult, final String appId) {
        Log.d(TAG, "verifyOnestore");
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (AccountService.getInstance().getSession() != null && AccountService.getInstance().getSession().getUserData() != null) {
                    try {

                        // Both start empty and are filled only when the response code matches. For
                        // any other code the request is still sent, with these two fields empty.
                        String dTxid = "";
                        String dReceipt = "";
                        Log.d(TAG, "verifyOnestore");


                        // "0000" marks a successful purchase
                        if(purchaseResult.detail.responseCode.equals("0000")){
                            dTxid = purchaseResult.detail.txid;
                            dReceipt = purchaseResult.detail.receipt;

                            Log.e(TAG, "txid  " + dTxid);
                            Log.e(TAG, "appid  " + appId);
                            Log.e(TAG, "receipt  " + dReceipt);
                            Log.e(TAG, "orderNo  " + dCode);
                        }


                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("txid", dTxid);
                        // The receipt goes out under the key signdata.
                        params.put("signdata", dReceipt);
                        params.put("appid", appId);
                        params.put("orderNo", dCode);

                        JSONObject result = GameApi.verifyOnestore(QGHttpHelper.buildRequest(service, params));


                        if (!result.has("result") || !result.getBoolean("result")) {
                            broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE", result);
                        } else {
                            service.sendSuccess("com.torrora.android.sdk.VERIFY_ONESTORE", result.toString());
                        }

                    } catch (Exception e) {
                        broadcastErrorMessage("com.torrora.android.sdk.VERIFY_ONESTORE", null);
                    }
                } else {
                    // Without a session this method reports under PAY_ORDER rather than
                    // VERIFY_ONESTORE, as the two verifyGooglePlay methods also do.
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };

        service.runTask(action);
    }

    /**
     * Sends purchaseData and signature unchanged to GameApi.verifyGooglePlay. No uid is added, yet
     * a session with user data is still required before the request is made.
     */
    public void verifyGooglePlay(final String purchaseData, final String signature) {
        Log.d(TAG, "verifyGooglePlay");
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (AccountService.getInstance().getSession() != null && AccountService.getInstance().getSession().getUserData() != null) {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("signature", signature);
                        params.put("purchaseData", purchaseData);

                        JSONObject result = GameApi.verifyGooglePlay(QGHttpHelper.buildRequest(service, params));

                        if (!result.has("result") || !result.getBoolean("result")) {
                            broadcastErrorMessage("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY", result);
                        } else {
                            service.sendSuccess("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY", result.toString());
                        }

                    } catch (Exception e) {
                        broadcastErrorMessage("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY", null);
                    }
                } else {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };

        service.runTask(action);
    }


    /**
     * Makes the same request to the same endpoint as verifyGooglePlay. Only the success and error
     * command strings differ, using VERIFY_GOOGLE_PLAY_ON_START.
     */
    public void verifyGooglePlayOnStart(final String purchaseData, final String signature) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (AccountService.getInstance().getSession() != null && AccountService.getInstance().getSession().getUserData() != null) {
                    try {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("signature", signature);
                        params.put("purchaseData", purchaseData);

                        JSONObject result = GameApi.verifyGooglePlay(QGHttpHelper.buildRequest(service, params));

                        if (!result.has("result") || !result.getBoolean("result")) {
                            broadcastErrorMessage("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", result);
                        } else {
                            service.sendSuccess("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", result.toString());
                        }

                    } catch (Exception e) {
                        broadcastErrorMessage("com.torrora.android.sdk.VERIFY_GOOGLE_PLAY_ON_START", null);
                    }
                } else {
                    broadcastErrorMessage("com.torrora.android.sdk.PAY_ORDER", null);
                }
            }
        };

        service.runTask(action);
    }
}
