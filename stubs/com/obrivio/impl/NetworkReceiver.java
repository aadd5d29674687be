/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the SDK's receiver for
 * connectivity changes. The ad server is not rebuilt, so there is nothing to resend: it logs.
 */
package com.obrivio.impl;

import android.content.Context;
import android.content.Intent;

import com.obrivio.AdUtil;
import com.obrivio.LogUtil;

public class NetworkReceiver implements DispatchedReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.out(NetworkReceiver.class.getName(), intent.getAction() + " network ok: "
                + AdUtil.isNetworkOK(context), 3);
    }
}
