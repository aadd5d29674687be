package com.sms.nice.privatebox;

import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sms.nice.MmsApp;

/**
 * The private store: the app's own "kk-sms" provider, addressed as content://kk-sms/private.
 * initialize() opens it once so its database exists before threads are moved into it.
 */
public class PrivateBoxStore {
    private static final Uri PRIVATE_SMS = Uri.parse("content://kk-sms/private");
    private static PrivateBoxStore instance;
    /**
     * volatile so isInitialized() sees the latest value without taking the instance lock that
     * initialize() holds.
     */
    private volatile boolean initialized = false;

    /**
     * Created lazily under the class lock, so there is one instance per process.
     */
    public static synchronized PrivateBoxStore getInstance() {
        if (instance == null) {
            instance = new PrivateBoxStore();
        }
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * True when the private store's provider is installed and answers.
     */
    public boolean isReady() {
        Context context = MmsApp.getContext();
        if (context == null) {
            return false;
        }
        ContentProviderClient client = context.getContentResolver()
                .acquireContentProviderClient(PRIVATE_SMS.getAuthority());
        if (client == null) {
            return false;
        }
        client.release();
        return true;
    }

    public void reset() {
        // Only clears the flag; the next initialize() queries again.
        initialized = false;
    }

    public synchronized void initialize() {
        Context context = MmsApp.getContext();
        Cursor cursor = null;
        try {
            // _id < 0 matches no row: the query only makes the provider open its database. The
            // store counts as initialized only when a cursor came back.
            cursor = context.getContentResolver().query(PRIVATE_SMS, new String[]{"_id"},
                    "_id < 0", null, null);
            initialized = cursor != null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
