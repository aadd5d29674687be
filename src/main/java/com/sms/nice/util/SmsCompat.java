package com.sms.nice.util;

import android.os.Build;

/**
 * Differences between the SMS stores of platform versions.
 */
public class SmsCompat {

    /**
     * The SMS table has had its "seen" column since Android 4.0 (API 14).
     */
    public static boolean supportsSeen() {
        // Below API 14, callers must not read or write seen.
        return Build.VERSION.SDK_INT >= 14;
    }
}
