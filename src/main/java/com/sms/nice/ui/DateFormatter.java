package com.sms.nice.ui;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sms.nice.MmsApp;

import java.util.Collection;

/**
 * Number helpers of the message screens: the phone's own number, an address in its compared form,
 * and the read-report step before threads are deleted.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** The phone's own number as the SIM reports it, or null. */
    public static String getLocalNumber() {
        // Without an application context there is no telephony service to ask, so the answer is
        // null.
        Context context = MmsApp.getContext();
        if (context == null) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getLine1Number throws SecurityException when the phone-state permission is missing;
            // that case also gives null instead of failing.
            return tm == null ? null : tm.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** A phone number without separators ("+1 555-0100" gives "+15550100"); other addresses as given. */
    public static String normalize(String address) {
        // An address holding "@" is an e-mail address and is returned unchanged, as are null and
        // "".
        if (TextUtils.isEmpty(address) || address.contains("@")) {
            return address;
        }
        String normalized = PhoneNumberUtils.normalizeNumber(address);
        // If normalizing leaves nothing, the caller still gets the address as given.
        return TextUtils.isEmpty(normalized) ? address : normalized;
    }

    /**
     * Runs the step that follows once the read reports of these threads (null: all threads) are
     * settled. The app sends no MMS read reports, so there is nothing to wait for and the step runs
     * at once.
     */
    public static void handleReadReport(Context context, Collection<Long> threadIds, int status,
                                        Runnable callback, int slot) {
        // A null callback means there is no follow-up step; nothing else happens.
        if (callback != null) {
            callback.run();
        }
    }
}
