package com.sms.nice.privatebox;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sms.nice.R;

/**
 * Notification settings of the private box; holds the ringtone summary the popup's notification
 * screens share.
 */
public class PrivateBoxNotificationContactActivity {

    /**
     * Shows the name of the ringtone at uri as the preference's summary: its title in the media
     * store, else the title the ringtone gives (as for the default-sound uri); empty uri: silent.
     */
    public static void updateRingtoneSummary(Context context, Preference preference, String uri) {
        String summary = null;
        // A null or empty uri means no sound and shows the silent label.
        if (TextUtils.isEmpty(uri)) {
            summary = context.getString(R.string.ringtone_silent);
        } else {
            Uri ringtoneUri = Uri.parse(uri);
            Cursor c = null;
            try {
                c = context.getContentResolver().query(ringtoneUri,
                        new String[] { MediaStore.MediaColumns.TITLE }, null, null, null);
                // The query returns null when no provider answers for the uri; only the first
                // row's title is used.
                if (c != null && c.moveToFirst()) {
                    summary = c.getString(0);
                }
            } catch (RuntimeException e) {
                // not a media store entry: the ringtone names itself below
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Also reached when the row had a null title or the lookup threw.
            if (summary == null) {
                Ringtone ringtone = RingtoneManager.getRingtone(context, ringtoneUri);
                // getRingtone gives null when the uri can't be opened; a null summary leaves the
                // preference without one.
                summary = ringtone != null ? ringtone.getTitle(context) : null;
            }
        }
        preference.setSummary(summary);
    }
}
