package com.sms.nice.util;

import android.content.ContentValues;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.sms.nice.MmsApp;
import com.sms.nice.data.SmsMmsDbManager;

/**
 * The MMS download state of a notification: whether messages are fetched as they arrive (the
 * settings' auto-retrieval) and the state (column "st": 128 unstarted, 129 downloading, 130
 * transient failure, 135 permanent failure, 136 pending) written on the message's row.
 */
public class DownloadManager {
    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public boolean isAutoDownload() {
        return PreferenceManager.getDefaultSharedPreferences(MmsApp.getContext())
                .getBoolean("pref_key_mms_auto_retrieval", true);
    }

    /** Writes state on the MMS row uri of store subId (0 the device's, 1 the private box). */
    public void markState(Uri uri, int state, int subId) {
        ContentValues values = new ContentValues(1);
        values.put("st", state);
        SmsMmsDbManager.update(MmsApp.getContext(), uri, values, null, null, subId);
    }
}
