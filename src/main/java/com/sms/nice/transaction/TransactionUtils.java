package com.sms.nice.transaction;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.android.mms.util.SqliteWrapper;

/**
 * MMS transaction helpers.
 */
public class TransactionUtils {

    /**
     * The content location (column ct_l) of the MMS row uri: where the carrier's MMS centre keeps
     * the message; null when the row or its location is missing. With legacy (a device without
     * SmsManager's MMS calls), the download of that row is also handed to the system's MMS app
     * through MmsTransactionLauncher.
     */
    public static String getContentLocation(Context context, Uri uri, boolean legacy) {
        String location = null;
        Cursor cursor = SqliteWrapper.query(context, context.getContentResolver(), uri,
                new String[]{"ct_l"}, null, null, null);
        if (cursor != null) {
            try {
                // No row leaves location null.
                if (cursor.moveToFirst()) {
                    location = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        // The legacy handover happens only for a row with a location; a missing row or location
        // starts nothing.
        if (legacy && location != null) {
            MmsTransactionLauncher.startDownload(context, uri, -1);
        }
        return location;
    }
}
