/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): sends impression, click
 * and fill reports. The ad server is not rebuilt: the report goes to the log.
 */
package com.obrivio.impl.tracking;

import android.content.Context;

import com.obrivio.LogUtil;

public class AdTrackingReporter {
    private static AdTrackingReporter instance;

    private AdTrackingReporter(Context context) {
    }

    public static synchronized AdTrackingReporter getInstance(Context context) {
        if (instance == null) {
            instance = new AdTrackingReporter(context);
        }
        return instance;
    }

    public void report(String url) {
        LogUtil.out(AdTrackingReporter.class.getName(), "report " + url, 3);
    }
}
