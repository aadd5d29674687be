package com.sms.nice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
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
    private static boolean activityPaused = false;

    private TelephonyManager telephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        com.sms.nice.util.ActivityTracker.watch(this);
        try {
            getPackageManager().getPackageInfo("com.kksms.emoji.plugins", 0);
            usePluginEmoji = true;
        } catch (PackageManager.NameNotFoundException e) {
            usePluginEmoji = false;
        }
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

    public static boolean isQueryNeeded() {
        return queryNeeded;
    }

    public static void setQueryNeeded(boolean needed) {
        queryNeeded = needed;
    }

    /** Set when a conversation list screen goes to the background. */
    public static void setActivityPaused(boolean paused) {
        activityPaused = paused;
    }

    private static final PopupManager popupManager = new PopupManager();

    public static PopupManager getPopupManager() {
        return popupManager;
    }

    /** Remembers the message the last popup was opened for. */
    public static class PopupManager {
        private long lastShownMessageId = -1;

        public void onPopupShown(long messageId) {
            lastShownMessageId = messageId;
        }

        public long getLastShownMessageId() {
            return lastShownMessageId;
        }
    }

    public static void setDbWriting(boolean writing) {
        dbWriting = writing;
    }

    /** Set when the threads must be read again (a setting changed how they are grouped). */
    public static void setConversationsChanged(boolean changed) {
        threadsChanged = changed;
    }

    /** The searches saved for the search box, kept by provider.SuggestionsProvider. */
    public android.provider.SearchRecentSuggestions getRecentSuggestions() {
        return new android.provider.SearchRecentSuggestions(this,
                com.sms.nice.provider.SuggestionsProvider.AUTHORITY,
                com.sms.nice.provider.SuggestionsProvider.MODE);
    }

    /** The device store's threads held in memory (data.Conversation's cache). */
    public java.util.Map<Long, com.sms.nice.data.Conversation> getConversationCache() {
        return com.sms.nice.data.Conversation.getCache(0);
    }

    /** The recipients held in memory (data.Recipient's cache). */
    public java.util.Map<String, com.sms.nice.data.Recipient> getContactCache() {
        return com.sms.nice.data.Recipient.getCache();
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
