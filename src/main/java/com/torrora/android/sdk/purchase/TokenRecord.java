/*
 * Holds a single sku, set in the constructor, with no setter.
 */
package com.torrora.android.sdk.purchase;

public class TokenRecord {
    String sku;

    public TokenRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
