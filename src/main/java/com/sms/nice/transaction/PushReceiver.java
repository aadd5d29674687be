package com.sms.nice.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.NotificationInd;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.util.SqliteWrapper;
import com.sms.nice.smspopup.services.SmsReceiverService;
import com.sms.nice.util.DownloadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the system's WAP push of an MMS (WAP_PUSH_DELIVER, application/vnd.wap.mms-message):
 * the notification indication is stored in the MMS inbox and, with auto-retrieval on, its
 * download is handed to the system (SmsManager.downloadMultimediaMessage), which writes the
 * message into a file of this app and answers with ACTION_DOWNLOADED: the retrieved message then
 * replaces the notification and is notified, or a failed download leaves it to be downloaded by
 * hand.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "PushReceiver";
    static final String ACTION_DOWNLOADED = "com.sms.nice.transaction.MMS_DOWNLOADED";
    private static final String MMS_TYPE = "application/vnd.wap.mms-message";
    static final String FILE_AUTHORITY = "com.sms.nice.mmsfile";

    /** MMS download states of the "st" column (DownloadManager). */
    private static final int STATE_UNSTARTED = 128;
    private static final int STATE_DOWNLOADING = 129;
    private static final int STATE_TRANSIENT_FAILURE = 130;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The app's own broadcast from the PendingIntent given to downloadMultimediaMessage. Its
        // data is the notification row and its result code is the system's outcome of the
        // download.
        if (ACTION_DOWNLOADED.equals(intent.getAction())) {
            onDownloaded(context, intent.getData(), getResultCode());
            return;
        }
        // Only MMS pushes are handled; any other WAP push type is ignored.
        if (!MMS_TYPE.equals(intent.getType())) {
            return;
        }
        byte[] data = intent.getByteArrayExtra("data");
        // A push without the "data" extra leaves pdu null, which fails the NotificationInd test
        // below and is dropped.
        GenericPdu pdu = data == null ? null : new PduParser(data, true).parse();
        // Delivery and read reports are not shown by this app.
        if (!(pdu instanceof NotificationInd)) {
            return;
        }
        // -1 when the push names no subscription; startDownload then takes the default SmsManager.
        int subId = intent.getIntExtra("subscription", -1);
        try {
            // The notification is stored before the download starts, because its row id names the
            // download file and the PendingIntent's request code.
            Uri uri = PduPersister.getPduPersister(context).persist(pdu,
                    android.provider.Telephony.Mms.Inbox.CONTENT_URI, true, false, null);
            if (DownloadManager.getInstance().isAutoDownload()) {
                startDownload(context, subId,
                        new String(((NotificationInd) pdu).getContentLocation()), uri);
            } else {
                // Without auto-download the row waits, unstarted, for a download started by hand.
                DownloadManager.getInstance().markState(uri, STATE_UNSTARTED, 0);
            }
        } catch (MmsException e) {
            Log.e(TAG, "Failed to store the MMS notification", e);
        }
    }

    /**
     * Hands the download of the notification at uri (content location from the MMS centre) to
     * the system: SmsManager of subscription subId (the default one when subId is not above 0),
     * or the system's MMS app before Lollipop. The row is marked as downloading.
     */
    public static void startDownload(Context context, int subId, String contentLocation, Uri uri) {
        // Marked before the handover, so TransactionService.downloadPending (st not 129) does not
        // start it a second time.
        DownloadManager.getInstance().markState(uri, STATE_DOWNLOADING, 0);
        if (Build.VERSION.SDK_INT < 21) {
            MmsTransactionLauncher.startDownload(context, uri, subId);
            return;
        }
        // onDownloaded derives the same path from the broadcast's data: row 42 gives
        // cache/mms/42.pdu.
        File file = downloadFile(context, uri);
        // SmsManager writes into the file through the FileProvider URI, so its directory must
        // exist first.
        file.getParentFile().mkdirs();
        Uri fileUri = FileProvider.getUriForFile(context, FILE_AUTHORITY, file);
        Intent downloaded = new Intent(ACTION_DOWNLOADED, uri, context, PushReceiver.class);
        // Request code is the row id, cast to int; FLAG_UPDATE_CURRENT lets a new download of the
        // same row replace the earlier PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                (int) ContentUris.parseId(uri), downloaded, PendingIntent.FLAG_UPDATE_CURRENT);
        // A subId of 0 or below also falls back to the default SmsManager.
        SmsManager manager = subId > 0 ? SmsManager.getSmsManagerForSubscriptionId(subId)
                : SmsManager.getDefault();
        manager.downloadMultimediaMessage(context, contentLocation, fileUri, null, pendingIntent);
    }

    private static File downloadFile(Context context, Uri uri) {
        return new File(new File(context.getCacheDir(), "mms"), ContentUris.parseId(uri) + ".pdu");
    }

    /**
     * Anything but a parsed RetrieveConf after RESULT_OK leaves the notification marked as a
     * transient failure, to be downloaded by hand.
     */
    private void onDownloaded(Context context, Uri uri, int result) {
        File file = downloadFile(context, uri);
        try {
            if (result == Activity.RESULT_OK) {
                // A missing file throws FileNotFoundException (an IOException), and a PDU that
                // does not parse gives null; both end as a failure.
                GenericPdu pdu = new PduParser(readFile(file), true).parse();
                if (pdu instanceof RetrieveConf) {
                    PduPersister.getPduPersister(context).persist(pdu,
                            android.provider.Telephony.Mms.Inbox.CONTENT_URI, true, false, null);
                    // The notification row goes only after the retrieved message is stored, so the
                    // inbox never loses the message to a failed persist.
                    SqliteWrapper.delete(context, context.getContentResolver(), uri, null, null);
                    // notified as an SMS is: the service's MMS path finds it and shows it
                    context.startService(new Intent(Telephony.Sms.Intents.WAP_PUSH_RECEIVED_ACTION, null, context,
                            SmsReceiverService.class).setType(MMS_TYPE));
                    return;
                }
            }
            DownloadManager.getInstance().markState(uri, STATE_TRANSIENT_FAILURE, 0);
        } catch (IOException e) {
            DownloadManager.getInstance().markState(uri, STATE_TRANSIENT_FAILURE, 0);
        } catch (MmsException e) {
            DownloadManager.getInstance().markState(uri, STATE_TRANSIENT_FAILURE, 0);
        } finally {
            // The file is removed on every path, success, failure or exception.
            file.delete();
        }
    }

    /**
     * Reads the whole file into memory; an empty file gives an empty array.
     */
    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends at end of stream, where read returns -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
