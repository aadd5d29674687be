/*
 * Stand-in for the app store's in-app billing service (not rebuilt; no registry serves it): the
 * items the user owns, as the service reports them.
 */
package com.sms.nice.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    Inventory() {
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
