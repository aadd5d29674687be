package com.sms.nice.transaction;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * Takes the MMS download requests of the app (extras "uri" of the notification indication and
 * "type") and the settings' ACTION_ENABLE_AUTO_RETRIEVE, and hands them to the system's MMS
 * transaction service through MmsTransactionLauncher; the download itself is the system's.
 */
public class TransactionService extends Service {

    public static final String ACTION_ENABLE_AUTO_RETRIEVE =
            "android.intent.action.ACTION_ENABLE_AUTO_RETRIEVE";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String uri = intent.getStringExtra("uri");
            if (ACTION_ENABLE_AUTO_RETRIEVE.equals(intent.getAction())) {
                MmsTransactionLauncher.startLegacyDownload(this);
            } else if (!TextUtils.isEmpty(uri)) {
                MmsTransactionLauncher.startDownload(this, Uri.parse(uri), -1);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
