package com.sms.nice.smspopup.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sms.nice.MmsApp;
import com.sms.nice.smspopup.services.ReminderService;
import com.sms.nice.smspopup.util.ManageNotification;

/**
 * Receives the swipe-away of the message notification and clears what belongs to it.
 * removeCancel stops the pending reminders; clearAll(true) also removes the notification.
 */
public class ClearAllReceiver extends BroadcastReceiver {

    public static final String ACTION_CLEAR_ALL = "com.sms.nice.smspopup.ACTION_CLEAR_ALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reminders are cancelled first so a pending alarm cannot bring the notification back
        // after it is cleared.
        removeCancel(context);
        clearAll(true);
    }

    public static void removeCancel(Context context) {
        ReminderService.cancelReminder(context);
    }

    /** Full: the notification goes too; otherwise only the reminders stop. */
    public static void clearAll(boolean full) {
        // The static method has no context of its own. It does nothing while the application
        // context is null.
        Context context = MmsApp.getContext();
        if (context == null) {
            return;
        }
        if (full) {
            ManageNotification.clearAll(context);
        } else {
            // With full false, this does the same as removeCancel.
            ReminderService.cancelReminder(context);
        }
    }
}
