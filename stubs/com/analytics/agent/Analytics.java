/*
 * Stand-in for the analytics SDK the app reports to (not served by any registry). The files name
 * it under several packages (com.analytics.agent/core/event/events/sdk/tracker,
 * com.stats.agent/analytics, and the obfuscated com.b.a.b_2); this one class holds the union of
 * their calls. It keeps what it is told in the log.
 */
package com.analytics.agent;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, String value) {
        Log.i(TAG, "event " + event + "=" + value);
    }

    public static void onEventValue(Context context, String event, String value) {
        onEvent(context, event, value);
    }

    public static void logEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void logEvent(Context context, String event, String value) {
        onEvent(context, event, value);
    }

    public static void logEventWithValue(Context context, String event, String value) {
        onEvent(context, event, value);
    }

    public static void reportError(Context context, String error) {
        Log.i(TAG, "error " + error);
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getName());
    }
}
