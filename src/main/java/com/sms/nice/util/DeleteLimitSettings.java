package com.sms.nice.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Per-thread message limits (SMS and MMS). After a message is stored, the oldest unlocked
 * messages of its thread past the limit are deleted.
 */
public class DeleteLimitSettings {

    /**
     * SMS keeps 500 messages by default, within 10..5000. MMS keeps 50, within 5..500.
     */
    private static final DeleteLimitSettings SMS = new DeleteLimitSettings(
            "pref_key_sms_delete_limit", Uri.parse("content://sms"), 500, 10, 5000);
    private static final DeleteLimitSettings MMS = new DeleteLimitSettings(
            "pref_key_mms_delete_limit", Uri.parse("content://mms"), 50, 5, 500);
    /**
     * Has no key or uri; its enforceLimit forwards to SMS and then MMS.
     */
    private static final DeleteLimitSettings ALL = new DeleteLimitSettings(null, null, 0, 0, 0);

    private final String key;
    private final Uri uri;
    private final int defaultLimit;
    private final int minLimit;
    private final int maxLimit;

    private DeleteLimitSettings(String key, Uri uri, int defaultLimit, int minLimit, int maxLimit) {
        this.key = key;
        this.uri = uri;
        this.defaultLimit = defaultLimit;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
    }

    /**
     * The settings whose enforceLimit applies both the SMS and the MMS limit.
     */
    public static DeleteLimitSettings getInstance() {
        return ALL;
    }

    public static DeleteLimitSettings getSmsSettings() {
        return SMS;
    }

    public static DeleteLimitSettings getMmsSettings() {
        return MMS;
    }

    public int getLimit(Context context) {
        // Returns the stored value as is; only setLimit clamps.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultLimit);
    }

    public void setLimit(Context context, int limit) {
        // Clamps into range, so for SMS 3 becomes 10 and 9000 becomes 5000.
        limit = Math.max(minLimit, Math.min(maxLimit, limit));
        // commit writes before returning.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, limit).commit();
    }

    public int getMinLimit() {
        return minLimit;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    /**
     * Deletes the thread's oldest unlocked messages beyond the limit; a thread id of 0 or less
     * does nothing.
     */
    public void enforceLimit(Context context, long threadId) {
        if (uri == null) {
            SMS.enforceLimit(context, threadId);
            MMS.enforceLimit(context, threadId);
            return;
        }
        if (threadId <= 0) {
            return;
        }
        int limit = getLimit(context);
        ArrayList<Long> extra = new ArrayList<Long>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{"_id"},
                    "thread_id = ? AND locked = 0", new String[]{String.valueOf(threadId)},
                    "date DESC, _id DESC");
            // Position limit is the first row past the newest limit rows. With limit 500 and 520
            // unlocked rows, ids 500..519 are deleted. With fewer rows, nothing is.
            if (cursor != null && cursor.moveToPosition(limit)) {
                do {
                    extra.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Deletes run after the cursor is closed, one call per message.
        for (Long id : extra) {
            context.getContentResolver().delete(ContentUris.withAppendedId(uri, id), null, null);
        }
    }
}
