/*
 * Runs ContentResolver queries with every failure turned into a null result, and wraps any cursor
 * it gets in SafeCursor.
 */
package com.sms.nice.telephony;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sms.nice.dualsim.log.ErrorReporter;

public class SafeResolver {
    private ContentResolver resolver;
    private Context context;

    public SafeResolver(Context context) {
        this.context = context;
        // A null context fails here rather than on the first query.
        if (this.context == null)
            throw new IllegalArgumentException();
        this.resolver = this.context.getContentResolver();
    }

    public final SafeCursor query(Uri uri, String[] projection,
                                  String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        try {
            cursor = resolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
        } catch (Throwable x) {
            // Any throwable from the provider is reported and returned as null, the same as a
            // provider returning no cursor, so callers must null-check.
            ErrorReporter.logError(x);
            return null;
        }
        if (cursor == null)
            return null;
        return new SafeCursor(cursor);
    }
}
