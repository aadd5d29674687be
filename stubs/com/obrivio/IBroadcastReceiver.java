/*
 * Stand-in for the obrivio ad SDK's IBroadcastReceiver (the SDK is not served by any registry):
 * a broadcast the SDK's receiver hands on, implemented by com.obrivio.impl.BroadcastDispatcher.
 */
package com.obrivio;

import android.content.Context;
import android.content.Intent;

public interface IBroadcastReceiver {
    void onReceive(Context context, Intent intent);
}
