package com.sms.nice.transaction;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.NotificationCompat;

import com.sms.nice.R;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.util.MmsAddressUtils;

/**
 * The status-bar notifications of unread and of failed messages. A thread id of -2 means no new
 * message arrived: the notification is only brought up to date, silently.
 */
public class MessagingNotification {
    public static final int NOTIFICATION_ID = 239;
    public static final int PRIVATE_NOTIFICATION_ID = 240;
    public static final int FAILED_NOTIFICATION_ID = 789;
    private static final String CHANNEL_ID = "messages";

    public static void cancelNotification(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * Shows the unread received messages (SMS and MMS) of the store box (0 public, 1 private), or
     * removes the notification when there are none. The private box names no sender and shows no
     * text.
     */
    public static void updateNewMessageIndicator(Context context, long newMsgThreadId, boolean isStatusMessage, int box) {
        int id = box == 1 ? PRIVATE_NOTIFICATION_ID : NOTIFICATION_ID;
        Cursor cursor = SmsMmsDbManager.query(context, Uri.parse("content://sms/inbox"),
                new String[]{"address", "body"}, "read = 0", null, "date DESC", box);
        int count = 0;
        String address = null;
        String body = null;
        if (cursor != null) {
            try {
                count = cursor.getCount();
                if (cursor.moveToFirst()) {
                    address = cursor.getString(0);
                    body = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }
        // unread MMS count with the SMS; without an unread SMS the newest MMS names its sender
        cursor = SmsMmsDbManager.query(context, Telephony.Mms.Inbox.CONTENT_URI,
                new String[]{"_id", "sub"}, "read = 0", null, "date DESC", box);
        if (cursor != null) {
            try {
                count += cursor.getCount();
                if (address == null && cursor.moveToFirst()) {
                    address = MmsAddressUtils.getAddress(context,
                            ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, cursor.getLong(0)));
                    body = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }
        if (count == 0) {
            cancelNotification(context, id);
            return;
        }
        // "Hide the sender" and "Hide message text" of the popup settings hold here too
        if (PopupMessage.privacyOn(context, R.string.pref_privacy_sender_key)) {
            address = context.getString(R.string.new_message);
        }
        if (PopupMessage.privacyOn(context, R.string.pref_privacy_key)) {
            body = context.getString(R.string.new_message);
        }
        String title;
        String text;
        if (box == 1) {
            title = context.getString(R.string.app_name);
            text = context.getString(R.string.new_private_message);
        } else if (count == 1) {
            title = address;
            text = body;
        } else {
            title = context.getString(R.string.app_name);
            text = context.getString(R.string.unread_messages_count, count);
        }
        NotificationCompat.Builder builder = newBuilder(context, title, text).setNumber(count);
        if (newMsgThreadId > 0 && !isStatusMessage) {
            builder.setDefaults(NotificationCompat.DEFAULT_ALL).setTicker(box == 1 ? text : body);
        } else {
            builder.setOnlyAlertOnce(true);
        }
        notify(context, id, builder);
    }

    /**
     * Shows how many sent messages failed (type 5), or removes the notification when none did.
     */
    public static void updateSendFailedNotification(Context context) {
        Cursor cursor = SmsMmsDbManager.query(context, Uri.parse("content://sms"),
                new String[]{"_id"}, "type = 5", null, null, 0);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        if (count == 0) {
            cancelNotification(context, FAILED_NOTIFICATION_ID);
            return;
        }
        notify(context, FAILED_NOTIFICATION_ID, newBuilder(context,
                context.getString(R.string.message_send_failed_title),
                context.getString(R.string.messages_not_sent_count, count)).setNumber(count));
    }

    private static NotificationCompat.Builder newBuilder(Context context, String title, String text) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pending)
                .setAutoCancel(true);
    }

    private static void notify(Context context, int id, NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(id, builder.build());
    }
}
