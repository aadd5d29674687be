package com.sms.nice.snapmessage;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sms.nice.ui.SnapMessageDisplayActivity;

/**
 * Snap messages: a snap link kept pending ("pref_snap_pending_url") is opened in
 * SnapMessageDisplayActivity from an entry point. Also maps a snap send's SIM type (1: SIM 1,
 * 2: SIM 2) to the 0-based slot it is sent on.
 */
public class MediaFiles {

    public enum SnapMessageEntry {
        Navigation
    }

    private static final String KEY_ENABLED = "pref_snap_message_enabled";
    private static final String KEY_PENDING = "pref_snap_pending_url";

    public static boolean isSnapEnabled(Context context) {
        // Snap messages are on until the setting is turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_ENABLED, true);
    }

    public static boolean hasPendingSnap(Context context) {
        // An empty link counts as no pending snap, the same as a missing key.
        return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PENDING, null));
    }

    /**
     * Every entry opens the same pending link; the link stays kept until clearPending.
     */
    public static void openEntry(Context context, SnapMessageEntry entry) {
        String url = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_PENDING, null);
        if (!TextUtils.isEmpty(url)) {
            SnapMessageDisplayActivity.open(context, url);
        }
    }

    public static void clearPending(Context context) {
        // commit writes at once, so a later read no longer sees the link.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_PENDING).commit();
    }

    public static boolean isValid(int simType) {
        return simType == 1 || simType == 2;
    }

    /**
     * 1 gives 0 and 2 gives 1; call isValid first, since other values fall outside those slots.
     */
    public static int resolveSim(int simType) {
        return simType - 1;
    }
}
