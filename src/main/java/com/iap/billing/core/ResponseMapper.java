package com.iap.billing.core;

import com.iap.billing.model.PurchaseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the store's reply: {"api_version", "identifier", "method", "result": {"code", "txid",
 * "receipt"}}. A reply that is not such JSON maps to a result without detail.
 */
public class ResponseMapper {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    private static final ResponseMapper INSTANCE = new ResponseMapper();

    public static ResponseMapper getInstance() {
        return INSTANCE;
    }

    public PurchaseResult map(String content) {
        try {
            JSONObject json = new JSONObject(content);
            JSONObject result = json.getJSONObject("result");
            // code is required, so a result without it falls to the empty result; a missing txid
            // or receipt becomes "".
            PurchaseResult.Detail detail = new PurchaseResult.Detail(result.getString("code"), result.optString("txid"), result.optString("receipt"));
            return new PurchaseResult(json.optString("api_version"), json.optString("identifier"), json.optString("method"), detail);
        } catch (JSONException e) {
            // Unparsable text, a missing result object or a missing code all give empty strings
            // and a null detail.
            return new PurchaseResult("", "", "", null);
        }
    }
}
