package com.sms.nice.util;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.sms.nice.MmsApp;
import com.sms.nice.security.LockScreenActivity;
import com.sms.nice.security.SecurityUtils;

/**
 * Lifecycle hooks of the app's screens over one ActivityStack: a screen is added when created and
 * removed when destroyed. The app lock is due when the app goes to the back (its last started
 * screen stops; lock mode "every_time"), when its last screen goes (ActivityStack), or when the
 * screen is turned off (lock mode "screen_lock"); the next screen that resumes then shows the
 * lock screen.
 */
public class ActivityTracker {

    private static final ActivityStack stack = new ActivityStack();
    /** A freshly started app counts as coming to the front. */
    private static boolean lockRequired = true;
    /**
     * Counts screens between onStart and onStop. When it reaches 0, no screen of the app is
     * visible.
     */
    private static int startedCount;

    public static void addActivity(Activity activity) {
        stack.push(activity);
    }

    public static void removeActivity(Activity activity) {
        stack.removeActivity(activity);
    }

    public static void onActivityResumed(Context context) {
        // Only the first resume after a lock request acts; every later resume returns here.
        if (!lockRequired) {
            return;
        }
        // Cleared before the checks, so a disabled lock or an empty secret still uses up the
        // request. The lock screen's own resume does not start it again.
        lockRequired = false;
        if (!SecurityUtils.isAppLockEnabled(context)) {
            return;
        }
        int kind = SecurityUtils.getLockType(context);
        // The PIN is used for LOCK_PIN and the pattern for every other lock type.
        String lock = kind == SecurityUtils.LOCK_PIN ? SecurityUtils.getPin(context) : SecurityUtils.getPattern(context);
        if (!android.text.TextUtils.isEmpty(lock)) {
            context.startActivity(LockScreenActivity.intentFor(context, kind,
                    SecurityUtils.LockType.APP_LOCK, LockScreenActivity.MODE_CHECK));
        }
    }

    public static void setLockRequired(boolean required) {
        lockRequired = required;
    }

    /** Turns the app lock on or off. */
    public static void setLockEnabled(boolean enabled) {
        SecurityUtils.setAppLockEnabled(MmsApp.getContext(), enabled);
    }

    /**
     * Turns the lock off and drops any pending request, so the next resume shows nothing.
     */
    public static void clearLock() {
        setLockEnabled(false);
        lockRequired = false;
    }

    /** Follows the app's screens going to the back and the screen going off (from MmsApp). */
    public static void watch(Application application) {
        // Each call registers another callback and receiver, so this must run once per process.
        startedCount = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0 so a stop with no counted start, such as a screen started before
                // watch ran, cannot make it negative.
                startedCount = Math.max(0, startedCount - 1);
                // A rotation stops and restarts the screen. Without this check, rotating the only
                // visible screen would ask for the lock.
                if (startedCount == 0 && !activity.isChangingConfigurations()
                        && SecurityUtils.MODE_EVERY_TIME.equals(SecurityUtils.getAppLockMode(activity))) {
                    lockRequired = true;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        BroadcastReceiver screenOff = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SecurityUtils.MODE_SCREEN_LOCK.equals(SecurityUtils.getAppLockMode(context))) {
                    lockRequired = true;
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // ACTION_SCREEN_OFF reaches only receivers registered at runtime. Registered on the
        // application, this one lasts as long as the process.
        application.registerReceiver(screenOff, filter);
    }
}
