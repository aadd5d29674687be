/*
 * Stand-in for the app store's in-app billing service (not rebuilt; no registry serves it): an
 * item the user owns. Only the billing service makes one (and here the service owns nothing
 * unless a test's own call gives it a purchase: the constructor is package-private).
 */
package com.sms.nice.billing;

public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    /** Whether the store vouches for this purchase: it does for every purchase it made. */
    public boolean validate() {
        return sku != null;
    }
}
