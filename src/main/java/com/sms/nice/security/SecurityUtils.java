package com.sms.nice.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sms.nice.security.pin.KeyguardPinActivity;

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
    public static final String MODE_SCREEN_LOCK = "screen_lock";

    static final String KEY_LOCK_TYPE = "key_lock_type";
    static final String KEY_PATTERN = "key_lock_pattern";
    static final String KEY_PIN = "key_lock_pin";
    static final String KEY_APP_LOCK_ENABLED = "key_app_lock_enabled";
    static final String KEY_APP_LOCK_MODE = "key_app_lock_mode";
    /**
     * Prefix for one flag per LockType, e.g. "key_lock_required_PRIVATE_BOX".
     */
    static final String KEY_LOCK_REQUIRED = "key_lock_required_";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** 0 for a pattern, 1 for a PIN. */
    public static int getLockType(Context context) {
        // With nothing stored, the pattern is the kind in use.
        return prefs(context).getInt(KEY_LOCK_TYPE, LOCK_PATTERN);
    }

    public static String getPattern(Context context) {
        return prefs(context).getString(KEY_PATTERN, "");
    }

    public static String getPin(Context context) {
        return prefs(context).getString(KEY_PIN, "");
    }

    /** True when a pattern or a PIN is stored. */
    public static boolean hasLock(Context context) {
        // The app lock and the private box share this one stored lock.
        return !TextUtils.isEmpty(getPattern(context)) || !TextUtils.isEmpty(getPin(context));
    }

    /**
     * Stores a new lock of the given kind (LOCK_PATTERN or LOCK_PIN) and makes it the lock in
     * use; the lock of the other kind is dropped.
     */
    static void saveLock(Context context, int kind, String value) {
        // The other kind's value is removed, so after saving only the new lock makes hasLock true.
        prefs(context).edit()
                .putInt(KEY_LOCK_TYPE, kind)
                .putString(kind == LOCK_PIN ? KEY_PIN : KEY_PATTERN, value)
                .remove(kind == LOCK_PIN ? KEY_PATTERN : KEY_PIN)
                .commit();
    }

    /** True when the entry matches the stored lock of the given kind. */
    static boolean matches(Context context, int kind, String entry) {
        String stored = kind == LOCK_PIN ? getPin(context) : getPattern(context);
        // An empty stored lock never matches, even an empty entry.
        return !TextUtils.isEmpty(stored) && stored.equals(entry);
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
        prefs(context).edit().putBoolean(KEY_LOCK_REQUIRED + type.name(), required).commit();
    }

    /** False only after the lock screen of this type was passed (or nothing needs a lock). */
    public static boolean isLockRequired(Context context, LockType type) {
        // The default is true: a lock is due until its screen was passed.
        return prefs(context).getBoolean(KEY_LOCK_REQUIRED + type.name(), true);
    }

    /**
     * Opens the screen that sets a new lock, of the current kind, or of the other kind when
     * changeType is set. When a lock is stored, the screen first asks for it.
     */
    public static void openLockSetup(Activity activity, boolean changeType, LockType type) {
        int current = getLockType(activity);
        // The other kind when changeType is set. For example, current PIN (1) gives pattern (0).
        int kind = changeType ? (current == LOCK_PIN ? LOCK_PATTERN : LOCK_PIN) : current;
        Intent intent;
        if (hasLock(activity)) {
            // The screen is of the current kind, so it asks for the old lock. EXTRA_NEW_KIND picks
            // the kind set after it.
            intent = LockScreenActivity.intentFor(activity, current, type, LockScreenActivity.MODE_CHANGE);
            intent.putExtra(LockScreenActivity.EXTRA_NEW_KIND, kind);
        } else {
            intent = LockScreenActivity.intentFor(activity, kind, type, LockScreenActivity.MODE_SETUP);
        }
        activity.startActivity(intent);
    }

    static Class<?> screenFor(int kind) {
        // Any kind other than LOCK_PIN gets the pattern screen.
        return kind == LOCK_PIN ? KeyguardPinActivity.class : LockPatternActivity.class;
    }
}
