package com.sms.nice.smspopup.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Moves a sent message to the box its result gives: 2 sent, 5 failed, 6 queued (radio off or
 * no service, sent again later).
 */
public class SmsStatusHelper {

    /**
     * The type is 2, 5 or 6 as above; the read flag follows from it.
     */
    public static void updateStatus(Context context, Uri uri, int type) {
        // Without a message uri nothing is written.
        if (uri == null) {
            return;
        }
        ContentValues values = new ContentValues(2);
        values.put("type", type);
        // a failed message is left unread, so it shows as needing attention
        values.put("read", type == 5 ? 0 : 1);
        context.getContentResolver().update(uri, values, null, null);
    }
}
