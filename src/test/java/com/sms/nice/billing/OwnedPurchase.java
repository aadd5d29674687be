package com.sms.nice.billing;

/** For tests in other packages: the test's own call giving the billing stand-in a purchase. */
public class OwnedPurchase {
    public static void set(String sku) {
        // A null sku clears the owned purchase instead of wrapping null in a Purchase.
        BillingHelper.setOwnedPurchase(sku == null ? null : new Purchase(sku));
    }
}
