package com.sms.nice.smspopup.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Per-contact popup settings (popup, notification, reminders), one row per contact, kept in
 * the app's own database and served at ContactsUris.CONTENT_URI (or CONTENT_URI/_id).
 */
public class ContactsTable extends ContentProvider {

    public static final String AUTHORITY = "com.sms.nice.smspopup.contacts";
    static final String TABLE = "contacts";

    public static final class ContactsUris {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The schema is at version 1 and onUpgrade does nothing. Raising the version alone changes
        // nothing in an existing table.
        helper = new SQLiteOpenHelper(getContext(), "smspopup_contacts.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A row inserted with only a lookup key or address gets popup and notification on
                // and reminders off. Its reminder values are every 5 minutes, 3 times.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY,"
                        + " contact_lookup TEXT,"
                        + " contact_displayname TEXT NOT NULL DEFAULT '',"
                        + " address TEXT,"
                        + " contact_enabled INTEGER NOT NULL DEFAULT 1,"
                        + " contact_popup_enabled INTEGER NOT NULL DEFAULT 1,"
                        + " enable_reminders INTEGER NOT NULL DEFAULT 0,"
                        + " reminder_interval INTEGER NOT NULL DEFAULT 5,"
                        + " number_of_reminders INTEGER NOT NULL DEFAULT 3)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** A CONTENT_URI/_id uri narrows the selection to that row (QuickTextProvider's too). */
    static String where(Uri uri, String selection) {
        // Only the number of path segments is checked. CONTENT_URI has one (the table), and
        // CONTENT_URI/_id has two. Any longer path is also taken as a by-id uri.
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = "_id = ?";
        // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
        // match beyond the id. For example, "a OR b" becomes "_id = ? AND (a OR b)".
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    /** The row id of a CONTENT_URI/_id uri goes first, before the selection's own arguments. */
    static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // The id must come first to match the leading "_id = ?" placeholder. ContentUris.parseId
        // throws NumberFormatException if the last segment is not a number.
        return DatabaseUtils.appendSelectionArgs(new String[]{String.valueOf(ContentUris.parseId(uri))},
                selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
        // Item queries also watch the table uri, so any insert, update or delete refreshes every
        // open cursor.
        c.setNotificationUri(getContext().getContentResolver(), ContactsUris.CONTENT_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/vnd.sms.nice.popupcontact"
                : "vnd.android.cursor.item/vnd.sms.nice.popupcontact";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri is ignored, so inserts always go to the table. With CONFLICT_REPLACE, an _id
        // already present replaces that whole row, and columns not given fall back to their
        // defaults.
        long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        notifyChange();
        return ContentUris.withAppendedId(ContactsUris.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        // Listeners are notified even when no row matched.
        notifyChange();
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        notifyChange();
        return n;
    }

    private void notifyChange() {
        Context context = getContext();
        context.getContentResolver().notifyChange(ContactsUris.CONTENT_URI, null);
    }
}
