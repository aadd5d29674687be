package com.sms.nice.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The stored lock settings of the app lock and the private box: the kind of lock (0 pattern,
 * 1 PIN), the pattern and PIN, whether the app lock is on, when it asks ("every_time" or
 * "screen_lock"), and whether a lock screen is due.
 */
public class SecurityUtils {

    public enum LockType {
        APP_LOCK,
        PRIVATE_BOX
    }

    public static final int LOCK_PATTERN = 0;
    public static final int LOCK_PIN = 1;
    public static final String MODE_EVERY_TIME = "every_time";

    static final String KEY_LOCK_TYPE = "key_lock_type";
    static final String KEY_PATTERN = "key_lock_pattern";
    static final String KEY_PIN = "key_lock_pin";
    static final String KEY_APP_LOCK_ENABLED = "key_app_lock_enabled";
    static final String KEY_APP_LOCK_MODE = "key_app_lock_mode";
    static final String KEY_LOCK_REQUIRED = "key_lock_required_";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** 0 for a pattern, 1 for a PIN. */
    public static int getLockType(Context context) {
        return prefs(context).getInt(KEY_LOCK_TYPE, LOCK_PATTERN);
    }

    public static String getPattern(Context context) {
        return prefs(context).getString(KEY_PATTERN, "");
    }

    public static String getPin(Context context) {
        return prefs(context).getString(KEY_PIN, "");
    }

    public static boolean isAppLockEnabled(Context context) {
        return prefs(context).getBoolean(KEY_APP_LOCK_ENABLED, false);
    }

    public static void setAppLockEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_APP_LOCK_ENABLED, enabled).apply();
    }

    /** When the app lock asks: "every_time" the app comes back, or after the screen was locked. */
    public static String getAppLockMode(Context context) {
        return prefs(context).getString(KEY_APP_LOCK_MODE, MODE_EVERY_TIME);
    }

    public static void setLockRequired(Context context, boolean required, LockType type) {
        prefs(context).edit().putBoolean(KEY_LOCK_REQUIRED + type.name(), required).apply();
    }

    /**
     * Opens the screen that sets a new lock: the PIN screen when the current lock is a PIN and
     * the type is not being changed, else the pattern screen.
     */
    public static void openLockSetup(Activity activity, boolean changeType, LockType type) {
        Class<?> screen = (!changeType && getLockType(activity) == LOCK_PIN)
                ? com.sms.nice.security.pin.KeyguardPinActivity.class : LockPatternActivity.class;
        Intent intent = new Intent(activity, screen);
        intent.putExtra(LockPatternActivity.EXTRA_LOCK_TYPE, type.name());
        intent.putExtra(LockPatternActivity.EXTRA_SETUP, true);
        activity.startActivity(intent);
    }
}
