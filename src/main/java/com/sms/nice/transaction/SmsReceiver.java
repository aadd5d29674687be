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
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.scheduled.ScheduledMessages;
import com.sms.nice.util.MessageUtils;

import java.util.ArrayList;

/**
 * Sends the queued SMS (type 6) of both store boxes on ACTION_SEND_MESSAGE, on the SIM slot in
 * extra "sim_id" (-1: the default SmsManager), with EXTRA_SPLIT each part as its own SMS, first
 * queueing the scheduled message its data names (the alarm set for it), and records each message's
 * sent and delivery results that come back to it.
 */
public class SmsReceiver extends BroadcastReceiver {
    public static final String ACTION_SEND_MESSAGE = "com.sms.nice.transaction.SEND_MESSAGE";
    public static final String MESSAGE_SENT_ACTION = "com.sms.nice.transaction.MESSAGE_SENT";
    public static final String MESSAGE_DELIVERED_ACTION = "com.sms.nice.transaction.MESSAGE_DELIVERED";
    public static final String EXTRA_SPLIT = "split";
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
            sendQueuedMessages(context, 0, simId, split);
            sendQueuedMessages(context, 1, simId, split);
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
            SmsMmsDbManager.update2(context, intent.getData(), values, "type != 5", null, box);
            MessagingNotification.updateSendFailedNotification(context);
        } else if (MESSAGE_DELIVERED_ACTION.equals(action)) {
            byte[] pdu = intent.getByteArrayExtra("pdu");
            SmsMessage report = pdu == null ? null : SmsMessage.createFromPdu(pdu, intent.getStringExtra("format"));
            if (report != null) {
                ContentValues values = new ContentValues();
                values.put("status", report.getStatus());
                SmsMmsDbManager.update2(context, intent.getData(), values, null, null, intent.getIntExtra("box", 0));
            }
        }
    }

    /** The alarm of a scheduled message: its text, without the tag, joins the queue now. */
    private void queueScheduledMessage(Context context, Uri uri, int box) {
        Cursor cursor = SmsMmsDbManager.query2(context, uri, new String[]{"body"}, null, null, null, box);
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst() && ScheduledMessages.getScheduledTime(cursor.getString(0)) > 0) {
            ContentValues values = new ContentValues();
            values.put("body", ScheduledMessages.getText(cursor.getString(0)));
            values.put("date", System.currentTimeMillis());
            values.put("type", 6);
            SmsMmsDbManager.update2(context, uri, values, null, null, box);
        }
        cursor.close();
    }

    private void sendQueuedMessages(Context context, int box, int simId, boolean split) {
        Cursor cursor = SmsMmsDbManager.query2(context, SMS_URI, new String[]{"_id", "address", "body"},
                "type = 6", null, "date ASC", box);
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
                SmsMmsDbManager.update2(context, uri, outbox, null, null, box);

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

    private static PendingIntent resultIntent(Context context, String action, Uri uri, int box, boolean last, int part) {
        Intent intent = new Intent(action, uri, context, SmsReceiver.class)
                .putExtra("box", box).putExtra("last_part", last);
        return PendingIntent.getBroadcast(context, part, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
