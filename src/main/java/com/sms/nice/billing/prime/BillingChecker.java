package com.sms.nice.billing.prime;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * The one record of whether the user bought the prime (no ads) version. The settings screen sets
 * it when the store reports the purchase; the main screen's ad gate reads it. Whether the store's
 * billing service is on the device is asked of the package manager.
 */
public class BillingChecker {

    private static final String PREF_KEY_PRIME = "pref_key_prime";

    public static boolean isPrime(Context context) {
        // Only the stored flag is read, with no store query. It is false until setPrime stores
        // true.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_KEY_PRIME, false);
    }

    public static void setPrime(Context context, boolean prime) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(PREF_KEY_PRIME, prime).commit();
    }

    /**
     * Same answer as isPrime.
     */
    public static boolean isPurchased(Context context) {
        return isPrime(context);
    }

    public static boolean isBillingSupported(Context context) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Only checks that the store's billing service resolves on the device, without binding to
        // it or checking any purchase.
        List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }
}
