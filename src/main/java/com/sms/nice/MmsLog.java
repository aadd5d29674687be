package com.sms.nice;

import android.util.Log;

/**
 * The app's debug log, tag "Mms".
 */
public class MmsLog {
    private static final String TAG = "Mms";

    /**
     * Logs at debug level under tag "Mms", in every build.
     */
    public static void log(String message) {
        Log.d(TAG, message);
    }
}
