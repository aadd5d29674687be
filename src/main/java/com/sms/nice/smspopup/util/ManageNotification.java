package com.sms.nice.smspopup.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sms.nice.R;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.receiver.ClearAllReceiver;
import com.sms.nice.smspopup.services.ReminderService;
import com.sms.nice.ui.ComposeMessageActivity;

/**
 * The status bar notification of received messages: sender and text of the newest one; a tap
 * opens the thread, swiping it away stops its reminders.
 */
public class ManageNotification {

    /**
     * A single fixed id means each show replaces the previous notification, and clearAll cancels
     * exactly this one.
     */
    public static final int NOTIFICATION_ID = 1210;
    public static final String CHANNEL_ID = "incoming_sms";

    /** Shows (or updates) the notification for the message; count is the number of messages. */
    public static void show(Context context, PopupMessage message, int count, NotificationInfo info) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // An empty setting means silent. When the setting is unset, the system default
        // notification sound is used.
        String sound = PreferenceManager.getDefaultSharedPreferences(context).getString(
                context.getString(R.string.pref_notif_sound_key),
                Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        Uri soundUri = TextUtils.isEmpty(sound) ? null : Uri.parse(sound);
        // A channel's sound is fixed once it is made: each ringtone gets its own channel, the
        // channel of the ringtone chosen before is deleted.
        String channelId = CHANNEL_ID + ":" + sound;
        // A new channel is made only when the sound changed. Every channel whose id starts with
        // CHANNEL_ID is removed first, so one channel remains.
        if (Build.VERSION.SDK_INT >= 26 && nm.getNotificationChannel(channelId) == null) {
            for (NotificationChannel old : nm.getNotificationChannels()) {
                if (old.getId().startsWith(CHANNEL_ID)) {
                    nm.deleteNotificationChannel(old.getId());
                }
            }
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.smspopup_channel_name), NotificationManager.IMPORTANCE_HIGH);
            // A null sound makes the channel silent.
            channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            nm.createNotificationChannel(channel);
        }
        String name = message.getShownName();
        String body = message.getShownBody();
        Intent open = ComposeMessageActivity.createIntent(context, message.getThreadId(), 0)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its thread is
        // always the newest message's.
        PendingIntent content = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Intent clear = new Intent(context, ClearAllReceiver.class).setAction(ClearAllReceiver.ACTION_CLEAR_ALL);
        // Clearing the notification sends the broadcast to ClearAllReceiver.
        PendingIntent delete = PendingIntent.getBroadcast(context, 0, clear,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(name)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setTicker(name + ": " + body)
                .setWhen(message.getTimestamp())
                .setNumber(count)
                .setContentIntent(content)
                .setDeleteIntent(delete)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        if (!TextUtils.isEmpty(sound)) {
            builder.setSound(Uri.parse(sound));
        }
        Notification notification = builder.build();
        // NotificationCompat drops the sound of a notification that has a channel
        notification.sound = soundUri;
        nm.notify(NOTIFICATION_ID, notification);
    }

    /** Removes the message notification and stops its reminders. */
    public static void clearAll(Context context) {
        cancelNotification(context, NOTIFICATION_ID);
        ReminderService.cancelReminder(context);
    }

    /** The list screen clears what clearAll clears. */
    public static void cancelAll(Context context) {
        clearAll(context);
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }
}
