package com.sms.nice.transaction;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.google.android.mms.util.SqliteWrapper;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.scheduled.ScheduledMessages;
import com.sms.nice.util.MessageMover;
import com.sms.nice.util.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Sends the queued SMS (type 6) of both store boxes on ACTION_SEND_MESSAGE, on the SIM slot in
 * extra "sim_id" (-1: the default SmsManager), with EXTRA_SPLIT each part as its own SMS, first
 * queueing the scheduled message its data names (the alarm set for it), and records each message's
 * sent and delivery results that come back to it. An MMS (sendMms) is stored in the MMS outbox of
 * its thread's store and handed to the system as a PDU file; its sent result moves it to the sent
 * box there or marks it failed.
 * A queued SMS is sent once due: its date is not after EXTRA_DUE (a delayed send's own time), or now.
 */
public class SmsReceiver extends BroadcastReceiver {
    public static final String ACTION_SEND_MESSAGE = "com.sms.nice.transaction.SEND_MESSAGE";
    public static final String MESSAGE_SENT_ACTION = "com.sms.nice.transaction.MESSAGE_SENT";
    public static final String MESSAGE_DELIVERED_ACTION = "com.sms.nice.transaction.MESSAGE_DELIVERED";
    public static final String EXTRA_SPLIT = "split";
    public static final String EXTRA_DUE = "due";
    public static final String MMS_SENT_ACTION = "com.sms.nice.transaction.MMS_SENT";
    private static final Uri SMS_URI = Uri.parse("content://sms");

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_SEND_MESSAGE.equals(action)) {
            int simId = intent.getIntExtra("sim_id", -1);
            boolean split = intent.getBooleanExtra(EXTRA_SPLIT, false);
            if (intent.getData() != null) {
                queueScheduledMessage(context, intent.getData(), intent.getIntExtra("box", 0));
            }
            long due = intent.getLongExtra(EXTRA_DUE, System.currentTimeMillis());
            sendQueuedMessages(context, 0, simId, split, due);
            sendQueuedMessages(context, 1, simId, split, due);
        } else if (MESSAGE_SENT_ACTION.equals(action)) {
            int box = intent.getIntExtra("box", 0);
            ContentValues values = new ContentValues();
            if (getResultCode() != Activity.RESULT_OK) {
                values.put("type", 5);
                values.put("error_code", getResultCode());
            } else if (intent.getBooleanExtra("last_part", true)) {
                values.put("type", 2);
            } else {
                return;
            }
            // A failed part marks the message failed; a later part's success does not undo it.
            SmsMmsDbManager.update(context, intent.getData(), values, "type != 5", null, box);
            MessagingNotification.updateSendFailedNotification(context);
        } else if (MMS_SENT_ACTION.equals(action)) {
            pduFile(context, intent.getData()).delete();
            try {
                if (getResultCode() == Activity.RESULT_OK) {
                    PduPersister.getPduPersister(context).move(intent.getData(), Telephony.Mms.Sent.CONTENT_URI);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("msg_box", Telephony.Mms.MESSAGE_BOX_FAILED);
                    SqliteWrapper.update(context, context.getContentResolver(), intent.getData(), values, null, null);
                }
            } catch (MmsException e) {
                Log.e("SmsReceiver", "Failed to move the sent MMS", e);
            }
        } else if (MESSAGE_DELIVERED_ACTION.equals(action)) {
            byte[] pdu = intent.getByteArrayExtra("pdu");
            SmsMessage report = pdu == null ? null : SmsMessage.createFromPdu(pdu, intent.getStringExtra("format"));
            if (report != null) {
                ContentValues values = new ContentValues();
                values.put("status", report.getStatus());
                SmsMmsDbManager.update(context, intent.getData(), values, null, null, intent.getIntExtra("box", 0));
            }
        }
    }

    /** The alarm of a scheduled message: its text, without the tag, joins the queue now. */
    private void queueScheduledMessage(Context context, Uri uri, int box) {
        Cursor cursor = SmsMmsDbManager.query(context, uri, new String[]{"body"}, null, null, null, box);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst() && ScheduledMessages.getScheduledTime(cursor.getString(0)) > 0) {
            ContentValues values = new ContentValues();
            values.put("body", ScheduledMessages.getText(cursor.getString(0)));
            values.put("date", System.currentTimeMillis());
            values.put("type", 6);
            SmsMmsDbManager.update(context, uri, values, null, null, box);
        }
        cursor.close();
    }

    private void sendQueuedMessages(Context context, int box, int simId, boolean split, long due) {
        Cursor cursor = SmsMmsDbManager.query(context, SMS_URI, new String[]{"_id", "address", "body"},
                "type = 6 AND date <= ?", new String[]{String.valueOf(due)}, "date ASC", box);
        if (cursor == null) {
            return;
        }
        boolean deliveryReports = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_key_sms_delivery_reports", false);
        try {
            while (cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(SMS_URI, cursor.getLong(0));
                String address = cursor.getString(1);
                String body = cursor.getString(2);
                ContentValues outbox = new ContentValues();
                outbox.put("type", 4);
                SmsMmsDbManager.update(context, uri, outbox, null, null, box);

                SmsManager manager = SmsManager.getDefault();
                ArrayList<String> parts = manager.divideMessage(body == null ? "" : body);
                ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
                ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
                for (int i = 0; i < parts.size(); i++) {
                    boolean last = i == parts.size() - 1;
                    sentIntents.add(resultIntent(context, MESSAGE_SENT_ACTION, uri, box, last, i));
                    deliveryIntents.add(deliveryReports && last
                            ? resultIntent(context, MESSAGE_DELIVERED_ACTION, uri, box, true, i) : null);
                }
                if (split) {
                    for (int i = 0; i < parts.size(); i++) {
                        if (simId == -1) {
                            manager.sendTextMessage(address, null, parts.get(i), sentIntents.get(i), deliveryIntents.get(i));
                        } else {
                            MessageUtils.sendMessageBySim(context, address, null, new ArrayList<String>(parts.subList(i, i + 1)),
                                    new ArrayList<PendingIntent>(sentIntents.subList(i, i + 1)),
                                    new ArrayList<PendingIntent>(deliveryIntents.subList(i, i + 1)), -1, simId);
                        }
                    }
                } else if (simId == -1) {
                    manager.sendMultipartTextMessage(address, null, parts, sentIntents, deliveryIntents);
                } else {
                    MessageUtils.sendMessageBySim(context, address, null, parts, sentIntents,
                            deliveryIntents, -1, simId);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores the MMS in the outbox of its recipients' thread, threadId in store box (1: the
     * private store, where it is moved once the device's outbox holds it), writes its PDU to a
     * file the app's FileProvider serves and hands that to SmsManager; false when it could not be
     * stored.
     */
    public static boolean sendMms(Context context, SendReq req, long threadId, int box) {
        try {
            Uri uri = PduPersister.getPduPersister(context).persist(req, Telephony.Mms.Outbox.CONTENT_URI, true,
                    false, null);
            // the user's own message is read, as a sent SMS is
            ContentValues read = new ContentValues();
            read.put("read", 1);
            read.put("seen", 1);
            SqliteWrapper.update(context, context.getContentResolver(), uri, read, null, null);
            Uri device = uri;
            File file;
            try {
                if (box == 1) {
                    uri = MessageMover.copyMms(context, device, 0, Telephony.Mms.Outbox.CONTENT_URI, 1, threadId);
                    if (uri == null) {
                        throw new MmsException("Not stored in the private box");
                    }
                }
                file = pduFile(context, uri);
                file.getParentFile().mkdirs();
                // the parts' data is read back from the store, where persist put it
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(new PduComposer(context, req).make());
                } finally {
                    out.close();
                }
            } finally {
                if (box == 1) {
                    SqliteWrapper.delete(context, context.getContentResolver(), device, null, null);
                }
            }
            PendingIntent sent = PendingIntent.getBroadcast(context, (int) ContentUris.parseId(uri),
                    new Intent(MMS_SENT_ACTION, uri, context, SmsReceiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);
            SmsManager.getDefault().sendMultimediaMessage(context,
                    FileProvider.getUriForFile(context, PushReceiver.FILE_AUTHORITY, file), null, null, sent);
            return true;
        } catch (MmsException e) {
            Log.e("SmsReceiver", "Failed to store the MMS", e);
        } catch (IOException e) {
            Log.e("SmsReceiver", "Failed to write the MMS", e);
        }
        return false;
    }

    private static File pduFile(Context context, Uri uri) {
        return new File(new File(context.getCacheDir(), "mms"),
                "sent-" + SmsMmsDbManager.getPrivateFlag(uri) + "-" + ContentUris.parseId(uri) + ".pdu");
    }

    private static PendingIntent resultIntent(Context context, String action, Uri uri, int box, boolean last, int part) {
        Intent intent = new Intent(action, uri, context, SmsReceiver.class)
                .putExtra("box", box).putExtra("last_part", last);
        return PendingIntent.getBroadcast(context, part * 2 + box, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
