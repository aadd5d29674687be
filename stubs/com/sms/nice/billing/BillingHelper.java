/*
 * Stand-in for the app store's in-app billing service (not rebuilt; no registry serves it).
 * It answers unpaid: the inventory holds no purchase and a purchase flow is not completed (the
 * store's billing service is not on this device). Only a test's own call (setOwnedPurchase,
 * package-private) may give the service a purchase to report. Answers come at once; a purchase
 * flow leaves a line in the log (tag "billing").
 */
package com.sms.nice.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class BillingHelper {

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private static Purchase ownedPurchase;

    private boolean disposed;

    public BillingHelper(Context context) {
    }

    /** Test hook: the purchase the service reports as owned (null: none). */
    static void setOwnedPurchase(Purchase purchase) {
        ownedPurchase = purchase;
    }

    public void queryInventoryAsync(InventoryListener listener) throws AsyncInProgressException {
        checkNotDisposed();
        Inventory inv = new Inventory();
        if (ownedPurchase != null) {
            inv.addPurchase(ownedPurchase);
        }
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.BILLING_RESPONSE_RESULT_OK,
                "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener,
            String extraData) throws AsyncInProgressException {
        checkNotDisposed();
        Log.d("billing", "launchPurchaseFlow " + sku + ": billing unavailable");
        listener.onPurchaseFinished(new BillingResult(BillingResult.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."), null);
    }

    public void dispose() {
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("BillingHelper was disposed of, so it cannot be used.");
        }
    }
}
