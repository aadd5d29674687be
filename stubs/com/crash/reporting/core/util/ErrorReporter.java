/*
 * Stand-in for a crash-reporting SDK's ErrorReporter (not served by any registry): the report
 * goes to the log.
 */
package com.crash.reporting.core.util;

import android.content.Context;
import android.util.Log;

public class ErrorReporter {

    public static void report(Context context, Throwable error) {
        Log.e("ErrorReporter", "reported", error);
    }
}
