/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the SDK's debug log and
 * its debug offers (none here).
 */
package com.obrivio.impl.util;

import android.content.Context;

import com.obrivio.LogUtil;
import com.obrivio.impl.model.OfferResponse;

public class DebugLog {

    public static void log(String msg) {
        LogUtil.out("obrivio", msg, 3);
    }

    /** Offers a debug build would serve instead of asking the server; there are none. */
    public static OfferResponse loadOffers(Context ctx) {
        return null;
    }
}
