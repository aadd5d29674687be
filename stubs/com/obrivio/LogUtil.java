/*
 * Stand-in for the obrivio ad SDK's LogUtil (the SDK is not served by any registry): the SDK's
 * log lines. The SDK's debug toast goes to the log as well.
 */
package com.obrivio;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    public static void out(String tag, String msg, int level) {
        Log.println(level, tag, msg);
    }

    public static void showToast(Context ctx, String msg) {
        Log.d("obrivio", msg);
    }
}
