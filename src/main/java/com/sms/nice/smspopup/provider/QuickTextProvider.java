package com.sms.nice.smspopup.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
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
        // The default texts are inserted only when the database file is first created. Changing
        // the array later, or deleting every text, does not bring them back on an existing
        // install.
        helper = new SQLiteOpenHelper(getContext(), "smspopup_quicktext.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // A row without QUICKTEXT fails the NOT NULL constraint, so insert returns null.
                db.execSQL("CREATE TABLE " + TABLE + " (" + Columns._ID + " INTEGER PRIMARY KEY,"
                        + " " + Columns.QUICKTEXT + " TEXT NOT NULL)");
                // Texts are inserted in array order, so ascending _id keeps the order of the
                // array.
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

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Unsorted queries list texts in the order they were added. ContactsTable's helpers narrow
        // a CONTENT_URI/_id uri to that one row.
        Cursor c = helper.getReadableDatabase().query(TABLE, projection, ContactsTable.where(uri, selection),
                ContactsTable.args(uri, selectionArgs), null, null, sortOrder == null ? Columns._ID + " ASC" : sortOrder);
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
        // This is a plain insert, unlike ContactsTable's replace. An _id already present makes it
        // return -1, and then null is returned.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(Columns.CONTENT_URI, null);
        return ContentUris.withAppendedId(Columns.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(TABLE, ContactsTable.where(uri, selection), ContactsTable.args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(Columns.CONTENT_URI, null);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(TABLE, values, ContactsTable.where(uri, selection), ContactsTable.args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(Columns.CONTENT_URI, null);
        return n;
    }
}
