package com.sms.nice;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The application object. The files reach this one object under several accessor names
 * (getApplication, getInstance, getContext, getAppContext, a).
 */
public class MmsApp extends Application {

    private static MmsApp instance;

    public static boolean debugBuild = false;
    /** Emoji images come from the emoji plugin package instead of the app's own drawables. */
    public static boolean usePluginEmoji = false;
    public static boolean deletingThreads = false;
    public static boolean threadsChanged = false;

    private static boolean queryNeeded = true;
    private static boolean dbWriting = false;

    private TelephonyManager telephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MmsApp getApplication() {
        return instance;
    }

    public static MmsApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context a() {
        return instance;
    }

    public static boolean isQueryNeeded() {
        return queryNeeded;
    }

    public static void setQueryNeeded(boolean needed) {
        queryNeeded = needed;
    }

    public static void setDbWriting(boolean writing) {
        dbWriting = writing;
    }

    public TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    public String getCurrentCountryIso() {
        String iso = getTelephonyManager().getNetworkCountryIso();
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }
}
