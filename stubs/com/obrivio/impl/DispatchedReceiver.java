/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): a receiver the SDK's
 * BroadcastDispatcher hands each broadcast to.
 */
package com.obrivio.impl;

import android.content.Context;
import android.content.Intent;

public interface DispatchedReceiver {
    void onReceive(Context context, Intent intent);
}
