package com.sms.nice.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.sms.nice.MmsApp;
import com.sms.nice.security.LockPatternActivity;
import com.sms.nice.security.SecurityUtils;
import com.sms.nice.security.pin.KeyguardPinActivity;

/**
 * Lifecycle hooks of the app's screens over one ActivityStack: a screen is added when created and
 * removed when destroyed; when the last one goes (and the lock mode is "every_time") the app lock
 * is due, and the next screen that resumes shows the lock screen.
 */
public class ActivityTracker {

    private static final ActivityStack stack = new ActivityStack();
    /** A freshly started app counts as coming to the front. */
    private static boolean lockRequired = true;

    public static void addActivity(Activity activity) {
        stack.push(activity);
    }

    public static void removeActivity(Activity activity) {
        stack.removeActivity(activity);
    }

    public static void onActivityResumed(Context context) {
        if (!lockRequired) {
            return;
        }
        lockRequired = false;
        if (!SecurityUtils.isAppLockEnabled(context)) {
            return;
        }
        if (SecurityUtils.getLockType(context) == SecurityUtils.LOCK_PIN) {
            if (!TextUtils.isEmpty(SecurityUtils.getPin(context))) {
                KeyguardPinActivity.start(context, SecurityUtils.LockType.APP_LOCK);
            }
        } else if (!TextUtils.isEmpty(SecurityUtils.getPattern(context))) {
            LockPatternActivity.start(context, SecurityUtils.LockType.APP_LOCK);
        }
    }

    public static void setLockRequired(boolean required) {
        lockRequired = required;
    }

    /** Turns the app lock on or off. */
    public static void setLockEnabled(boolean enabled) {
        SecurityUtils.setAppLockEnabled(MmsApp.getContext(), enabled);
    }

    public static void clearLock() {
        setLockEnabled(false);
        lockRequired = false;
    }
}
