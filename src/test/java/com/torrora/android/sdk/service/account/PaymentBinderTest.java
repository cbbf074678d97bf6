/*
 * Checks PaymentBinder against the server. Logged out, order creation and every verification fail
 * with the default error message. After a guest login, payOrder returns the server's order number
 * and leaves it on the QGOrderInfo. The store verifications that follow succeed only when the
 * purchase data says it was paid.
 */
package com.torrora.android.sdk.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.iap.billing.model.PurchaseResult;
import com.torrora.android.sdk.R;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.service.QuickGameSdkService;
import com.torrora.android.sdk.service.SdkServiceTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentBinderTest extends SdkServiceTestBase {
    private static final String SDK = "com.torrora.android.sdk.";

    /**
     * The detail's response code decides the result: in this test "0000" is accepted and "1001"
     * gets the "not paid" message.
     */
    private static PurchaseResult purchase(String responseCode) {
        return new PurchaseResult("5", "id", "purchase", new PurchaseResult.Detail(responseCode, "tx-1", "receipt"));
    }

    /**
     * Purchase JSON whose developerPayload carries the order number being verified.
     */
    private static String googlePurchase(String orderNo) {
        return "{\"orderId\":\"GPA.1\",\"purchaseState\":0,\"developerPayload\":\"" + orderNo + "\"}";
    }

    @Test
    public void ordersArePaidOnlyWhenTheStoreSaysSo() throws Exception {
        PaymentBinder payment = bind(QuickGameSdkService.ACTION_PAYMENT);
        QGOrderInfo order = new QGOrderInfo();
        order.setGoodsId("gem-100");
        order.setProductOrderId("game-1");
        QGRoleInfo role = new QGRoleInfo();
        role.setRoleName("Hero");

        Runnable[] calls = {() -> payment.payOrder(order, role),
                () -> payment.verifyOnestore(order, "QG1", purchase("0000"), "app"),
                () -> payment.verifyGooglePlay(googlePurchase("QG1"), "sig"),
                () -> payment.verifyGooglePlayOnStart(googlePurchase("QG1"), "sig")};
        // Logged out, all four calls reply under PAY_ORDER, even the verifications, so one action
        // collects them.
        for (Runnable loggedOut : calls) {
            Intent out = call(SDK + "PAY_ORDER", loggedOut);
            assertFalse(out.getBooleanExtra("result", true));
            assertEquals(app.getString(R.string.default_error_message), out.getStringExtra("message"));
        }

        AccountBinder account = bind(QuickGameSdkService.ACTION_ACCOUNT);
        call(SDK + "LOGIN_RAND", account::loginRandom);
        Intent paid = call(SDK + "PAY_ORDER", () -> payment.payOrder(order, role));
        // The "data" extra nests a second "data" object holding orderNo.
        String orderNo = new JSONObject(paid.getStringExtra("data")).getJSONObject("data").getString("orderNo");
        assertEquals(orderNo, order.getQkOrderNo());

        // The same order is verified twice: first the unpaid purchase is refused, then the paid
        // one is accepted.
        Intent unpaid = call(SDK + "VERIFY_ONESTORE", () -> payment.verifyOnestore(order, orderNo, purchase("1001"), "app"));
        assertEquals("The purchase is not paid.", unpaid.getStringExtra("message"));
        assertTrue(call(SDK + "VERIFY_ONESTORE",
                () -> payment.verifyOnestore(order, orderNo, purchase("0000"), "app")).getBooleanExtra("result", false));

        String purchaseData = googlePurchase(orderNo);
        assertTrue(call(SDK + "VERIFY_GOOGLE_PLAY",
                () -> payment.verifyGooglePlay(purchaseData, "sig")).getBooleanExtra("result", false));
        // The start-up variant, given the same purchase that was just verified, also succeeds.
        assertTrue(call(SDK + "VERIFY_GOOGLE_PLAY_ON_START",
                () -> payment.verifyGooglePlayOnStart(purchaseData, "sig")).getBooleanExtra("result", false));
    }
}
