package com.sms.nice.smspopup.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.sms.nice.R;

/**
 * The preset texts quick reply offers (Columns.QUICKTEXT, one per row), kept in the app's own
 * database and served at Columns.CONTENT_URI (or CONTENT_URI/_id). A new database starts with
 * the texts of R.array.quicktext_defaults.
 */
public class QuickTextProvider extends ContentProvider {

    public static final String AUTHORITY = "com.sms.nice.smspopup.quicktext";
    static final String TABLE = "quicktext";

    public static final class Columns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
        public static final String QUICKTEXT = "quicktext";
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "smspopup_quicktext.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + Columns._ID + " INTEGER PRIMARY KEY,"
                        + " " + Columns.QUICKTEXT + " TEXT NOT NULL)");
                for (String text : getContext().getResources().getStringArray(R.array.quicktext_defaults)) {
                    ContentValues values = new ContentValues();
                    values.put(Columns.QUICKTEXT, text);
                    db.insert(TABLE, null, values);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** A CONTENT_URI/_id uri narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        String byId = Columns._ID + " = ?";
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    /** The row id of a CONTENT_URI/_id uri goes first, before the selection's own arguments. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(new String[]{String.valueOf(ContentUris.parseId(uri))},
                selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder == null ? Columns._ID + " ASC" : sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), Columns.CONTENT_URI);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/vnd.sms.nice.quicktext"
                : "vnd.android.cursor.item/vnd.sms.nice.quicktext";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(Columns.CONTENT_URI, null);
        return ContentUris.withAppendedId(Columns.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(TABLE, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(Columns.CONTENT_URI, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(Columns.CONTENT_URI, null);
        return n;
    }
}
