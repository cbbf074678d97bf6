/*
 * Holds and checks the fields of one purchase request and serializes them into the JSON string
 * sent as the payment parameter. The constructor fixes the API and plugin version strings and
 * encodes the product name and game user id with ByteEncoder. It throws ServiceException if the
 * app id or product id is null or empty, so toJson can rely on both being present.
 */
package com.iap.billing;

import com.valralio.util.ByteEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentParams {
    private final boolean debugMode;
    private final String apiVersion;
    private final String pluginVersion;
    private final String appId;
    private final String productId;
    private final String productName;
    private final String tid;
    private final String bpInfo;
    private final String gameUserId;
    private final boolean promotionApplicable;
    private static String encodeValue(String value) {
        // Null and empty strings both become null, so toJson leaves out the matching key. Other
        // values are encoded from their bytes in the platform default charset.
        return value != null && value.length() >= 1 ? ByteEncoder.encode(value.getBytes(), false) : null;
    }

    private boolean isValid() {
        return this.appId != null && this.appId.length() > 0 && this.productId != null && this.productId.length() > 0;
    }
    public String toJson() throws ServiceException {
        JSONObject json = new JSONObject();

        try {
            json.put("appid", this.appId);
            json.put("product_id", this.productId);
            // Optional fields are written only when non-null, so an absent value produces no key
            // at all.
            if (this.productName != null) {
                json.put("product_name", this.productName);
            }

            if (this.tid != null) {
                json.put("tid", this.tid);
            }

            if (this.bpInfo != null) {
                json.put("bp_info", this.bpInfo);
            }

            json.put("api_version", this.apiVersion);
            json.put("plugin_version", this.pluginVersion);
            json.put("debug_mode", this.debugMode);
            // promotion_applicable is sent only together with game_user_id. Without a non-empty
            // user id, the flag is left out even when true.
            if (null != this.gameUserId) {
                json.put("game_user_id", this.gameUserId);
                json.put("promotion_applicable", this.promotionApplicable);
            }

            return json.toString();
        } catch (JSONException e) {
            // Any JSONException surfaces as ServiceException, the same type the constructor
            // throws.
            throw new ServiceException();
        }
    }
    public PaymentParams(boolean debugMode, String appId, String productId, String productName, String tid, String bpInfo, String gameUserId, boolean promotionApplicable) throws ServiceException {
        this.apiVersion = "4";
        this.pluginVersion = "16.04.00";
        this.debugMode = debugMode;
        this.appId = appId;
        this.productId = productId;
        this.productName = encodeValue(productName);
        this.tid = tid;
        this.bpInfo = bpInfo;
        this.gameUserId = encodeValue(gameUserId);
        this.promotionApplicable = promotionApplicable;
        if (!this.isValid()) {
            throw new ServiceException();
        }
    }
}
