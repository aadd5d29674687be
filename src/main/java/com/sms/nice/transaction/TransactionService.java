package com.sms.nice.transaction;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.mms.util.SqliteWrapper;

/**
 * Takes the MMS download requests of the app (extras "uri" of the notification indication and
 * "type") and the settings' ACTION_ENABLE_AUTO_RETRIEVE (every notification of the inbox), and
 * hands them to the system: SmsManager through PushReceiver.startDownload, or before Lollipop the
 * system's MMS app through MmsTransactionLauncher. The download itself is the system's.
 */
public class TransactionService extends Service {

    public static final String ACTION_ENABLE_AUTO_RETRIEVE =
            "android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no request; the start is only stopped.
        if (intent != null) {
            String uri = intent.getStringExtra("uri");
            if (ACTION_ENABLE_AUTO_RETRIEVE.equals(intent.getAction())) {
                downloadPending();
            } else if (!TextUtils.isEmpty(uri)) {
                download(Uri.parse(uri));
            }
        }
        // Stops only if no later start came in; the work is handed off before this, so nothing is
        // left running.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private void download(Uri uri) {
        boolean legacy = Build.VERSION.SDK_INT < 21;
        String location = TransactionUtils.getContentLocation(this, uri, legacy);
        // With legacy, getContentLocation has already handed the row to the system's MMS app. A
        // row without a location starts nothing.
        if (!legacy && location != null) {
            // -1: the default subscription.
            PushReceiver.startDownload(this, -1, location, uri);
        }
    }

    /** The notifications (m_type 130) of the inbox not being downloaded already (st 129). */
    private void downloadPending() {
        // "st IS NULL" is needed because in SQL a NULL st makes "st<>129" not true, so
        // never-marked notifications would be skipped.
        Cursor cursor = SqliteWrapper.query(this, getContentResolver(),
                android.provider.Telephony.Mms.Inbox.CONTENT_URI, new String[]{"_id"},
                "m_type=? AND (st IS NULL OR st<>?)", new String[]{"130", "129"}, null);
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                // The id is appended to the general MMS URI, not the inbox one; that row is what
                // PushReceiver marks and deletes.
                download(ContentUris.withAppendedId(android.provider.Telephony.Mms.CONTENT_URI,
                        cursor.getLong(0)));
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
