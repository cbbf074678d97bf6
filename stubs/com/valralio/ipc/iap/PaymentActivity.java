package com.valralio.ipc.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for the ONE store app's payment screen (a billing host, not rebuilt): takes a ticket
 * converted with the service's key and answers its callback with the purchase, unpaid ("9100")
 * unless IapService.payNext was called; then "0000" with a new txid and a receipt of the request.
 */
public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String[] ticket = String.valueOf(intent.getStringExtra("ticket")).split(":", 2);
        ResultIap callback = ticket.length == 2 && ticket[1].equals(IapService.KEY) ? IapService.tickets.remove(ticket[0]) : null;
        if (callback != null) {
            SharedPreferences store = IapService.store(this);
            boolean paid = store.getBoolean("pay_next", false);
            store.edit().remove("pay_next").commit();
            try {
                JSONObject param = new JSONObject(intent.getStringExtra("param"));
                JSONObject result = new JSONObject().put("code", paid ? "0000" : "9100");
                if (paid) {
                    String txid = UUID.randomUUID().toString();
                    result.put("txid", txid).put("receipt", Base64.encodeToString((txid + param).getBytes(), Base64.NO_WRAP));
                }
                callback.onFailure(new JSONObject().put("api_version", param.getString("api_version")).put("identifier", intent.getStringExtra("identifier")).put("method", "purchase").put("result", result).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
