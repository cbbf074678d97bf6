package com.iap.billing.model;

/**
 * The store's answer to a purchase; detail is null when the answer was empty.
 */
public class PurchaseResult {
    public final String apiVersion;
    public final String identifier;
    public final String method;
    /**
     * Null when the reply could not be read; check it before reading responseCode.
     */
    public final Detail detail;

    public PurchaseResult(String apiVersion, String identifier, String method, Detail detail) {
        this.apiVersion = apiVersion;
        this.identifier = identifier;
        this.method = method;
        this.detail = detail;
    }

    /**
     * responseCode "0000" is a paid purchase, with the store's txid and signed receipt.
     */
    public static class Detail {
        /**
         * Kept as text, so compare it with "0000" as a string, not as a number.
         */
        public final String responseCode;
        public final String txid;
        public final String receipt;

        public Detail(String responseCode, String txid, String receipt) {
            this.responseCode = responseCode;
            this.txid = txid;
            this.receipt = receipt;
        }
    }
}
