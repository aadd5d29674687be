/*
 * Stand-in for the app store's in-app billing service (not rebuilt; no registry serves it): the
 * receiver for the store's "purchases updated" broadcast, which tells its listener to query the
 * inventory again.
 */
package com.sms.nice.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    public interface Listener {
        void receivedBroadcast();
    }

    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
