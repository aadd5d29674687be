package com.sms.nice.smspopup.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.sms.nice.R;

import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.ui.SmsPopupActivity;
import com.sms.nice.smspopup.ui.avatar.AvatarPopup;

/**
 * Wakes the screen for a new message and opens the popup for it.
 */
public class ScreenWakeHelper {

    /** How long the screen is kept on for a new message. */
    private static final long WAKE_TIME = 10 * 1000;
    private static PowerManager.WakeLock wakeLock;

    /** Turns the screen on (dimmed when dim is true) for a short while. */
    @SuppressWarnings("deprecation")
    public static synchronized void turnScreenOn(Context context, boolean dim) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return;
        }
        // Release the old lock before the field is overwritten; once dropped from the field it
        // could no longer be released here.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // ACQUIRE_CAUSES_WAKEUP turns the screen on rather than only keeping it on;
        // ON_AFTER_RELEASE leaves it lit a little after release.
        wakeLock = pm.newWakeLock((dim ? PowerManager.SCREEN_DIM_WAKE_LOCK
                : PowerManager.SCREEN_BRIGHT_WAKE_LOCK) | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "nicesms:popup");
        // The timeout releases the lock by itself after 10 seconds.
        wakeLock.acquire(WAKE_TIME);
    }

    /**
     * Opens the popup with the newest unread message of the public store; with the floating
     * avatar on, the message goes to the avatar bubble (on the main thread), which opens it.
     */
    public static void showPopup(Context context) {
        PopupMessage message = ContactPhotoLoader.loadLatestMessage(context, 0);
        // Nothing unread: no popup and no bubble.
        if (message == null) {
            return;
        }
        // NEW_TASK is required because the context need not be an activity.
        Intent intent = new Intent(context, SmsPopupActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtras(message.toBundle());
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_popup_avatar_key), false)) {
            // The runnable runs later, so it keeps the application context rather than the
            // caller's.
            final Context app = context.getApplicationContext();
            final Intent bubble = intent;
            // The bubble is always handled on the main thread, whatever thread calls this.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AvatarPopup.getInstance(app).handleIntent(bubble);
                }
            });
            return;
        }
        context.startActivity(intent);
    }
}
