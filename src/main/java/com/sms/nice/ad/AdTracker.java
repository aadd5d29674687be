package com.sms.nice.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.sms.nice.MmsApp;

/**
 * Counts what happened to each advertised app (keyed by its package name), so the list does not
 * show the same app ad again.
 */
public class AdTracker {

    private static final String PREFS = "ad_tracker";

    public enum AdTrackEvent {
        SHOW_COUNT
    }

    public static void record(String packageName, AdTrackEvent event) {
        // Needs MmsApp.onCreate to have run, since the context comes from there.
        SharedPreferences prefs = prefs(MmsApp.getAppContext());
        // The key is the package name plus the event name, e.g. "com.example.app_SHOW_COUNT".
        String key = key(packageName, event);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).commit();
    }

    public static boolean hasShown(Context context, String packageName) {
        // Any count above zero counts as shown.
        return prefs(context).getInt(key(packageName, AdTrackEvent.SHOW_COUNT), 0) > 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(String packageName, AdTrackEvent event) {
        return packageName + "_" + event.name();
    }
}
