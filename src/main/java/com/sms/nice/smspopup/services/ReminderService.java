package com.sms.nice.smspopup.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.sms.nice.R;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.util.ManageNotification;
import com.sms.nice.smspopup.util.NotificationInfo;

/**
 * Repeats the notification of an unanswered message: every interval minutes, count times.
 * startReminder takes interval and count from the app settings (when reminders are on),
 * startContactReminder from the message (the sender's own settings). An alarm brings the
 * message back here each time.
 */
public class ReminderService extends IntentService {

    static final String ACTION_REMIND = "com.sms.nice.smspopup.ACTION_REMIND";

    public ReminderService() {
        super(ReminderService.class.getName());
    }

    public static void startReminder(Context context, PopupMessage message) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(context.getString(R.string.pref_notif_repeat_key), false)) {
            return;
        }
        // The settings are stored as strings. A value that does not parse falls back to 5 minutes
        // and 3 times.
        message.setReminderInterval(parse(prefs.getString(
                context.getString(R.string.pref_notif_repeat_interval_key), "5"), 5));
        message.setReminderCount(parse(prefs.getString(
                context.getString(R.string.pref_notif_repeat_times_key), "3"), 3));
        schedule(context, message);
    }

    /**
     * This uses the interval and count already set on the message; if either is 0, nothing is
     * scheduled.
     */
    public static void startContactReminder(Context context, PopupMessage message) {
        schedule(context, message);
    }

    /** Stops the reminder that is waiting, if any. */
    public static void cancelReminder(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            // PendingIntent matching ignores extras, so the null bundle still matches the reminder
            // scheduled with a message.
            am.cancel(pendingIntent(context, null));
        }
    }

    private static int parse(String value, int defValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    private static void schedule(Context context, PopupMessage message) {
        // A count or interval of 0 or less ends the chain.
        if (message.getReminderCount() <= 0 || message.getReminderInterval() <= 0) {
            return;
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (am == null) {
            return;
        }
        // 60L keeps the product in long. For example, an interval of 5 gives 300000 ms.
        long at = System.currentTimeMillis() + message.getReminderInterval() * 60L * 1000L;
        am.set(AlarmManager.RTC_WAKEUP, at, pendingIntent(context, message.toBundle()));
    }

    private static PendingIntent pendingIntent(Context context, Bundle message) {
        Intent intent = new Intent(context, ReminderService.class).setAction(ACTION_REMIND);
        if (message != null) {
            intent.putExtras(message);
        }
        // All reminders share request code 0 and one intent, so there is only ever one pending
        // reminder. FLAG_UPDATE_CURRENT swaps in the newest message's extras.
        return PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_REMIND.equals(intent.getAction()) || intent.getExtras() == null) {
            return;
        }
        PopupMessage message = new PopupMessage(getApplicationContext(), intent.getExtras());
        ManageNotification.show(this, message, 1, new NotificationInfo(this, message.getContactId(),
                message.getContactLookupKey(), message.getAddress()));
        // The count drops after each showing. A count of 3 shows three reminders, at 5, 10 and 15
        // minutes for an interval of 5, then stops at 0.
        message.setReminderCount(message.getReminderCount() - 1);
        schedule(this, message);
    }
}
