/*
 * Indexes purchasable items and their tokens by SKU in two separate maps. Adding an entry whose
 * SKU is already present replaces the earlier entry, and looking up an unknown SKU returns null.
 */
package com.torrora.android.sdk.purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemCatalog {
    Map<String, TokenRecord> tokens = new HashMap<>();
    Map<String, ItemRecord> items = new HashMap<>();

    ItemCatalog() {}

    public ItemRecord getItem(String sku) {
        return items.get(sku);
    }

    void addItem(ItemRecord item) {
        items.put(item.getSku(), item);
    }

    void addToken(TokenRecord token) {
        tokens.put(token.getSku(), token);
    }

    /**
     * Walks every stored item, so the order of the returned SKUs follows HashMap iteration, not
     * the order in which items were added.
     */
    List<String> listIdsByType(String itemType) {
        List<String> res = new ArrayList<>();
        for (ItemRecord item : items.values()) {
            if (item.getItemType().equals(itemType)) {
                res.add(item.getSku());
            }
        }
        return res;
    }
}
