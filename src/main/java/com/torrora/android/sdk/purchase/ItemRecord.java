/*
 * What purchase callbacks receive: an item type and a sku, set in the constructor, with no
 * setters.
 */
package com.torrora.android.sdk.purchase;

public class ItemRecord {
    String itemType;
    String sku;

    public ItemRecord(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }
}
