/*
 * Stands in for the device's own SMS/MMS store (the phone's telephony provider behind the
 * authorities "sms", "mms" and "mms-sms"), which Robolectric lacks. Plain SQLite, empty until rows
 * are inserted; only the URIs and columns the app uses: content://sms[/inbox|sent|outbox|draft][/#],
 * content://mms[/inbox|sent|drafts|outbox][/#], content://mms/#/addr, content://mms/#/part,
 * content://mms/part[/#] (its media file opened by openFile), content://mms-sms/conversations[/#|
 * /obsolete] (threads with snippet, date, message_count, read, recipient_ids), canonical-addresses, locked
 * and threadID?recipient=... . The table rules are the ones the app's private store keeps
 * (MessageStore), as both hold the same tables.
 *
 * Register it as the device has it, one instance per authority:
 *   for (String a : TelephonyProvider.AUTHORITIES) Robolectric.setupContentProvider(TelephonyProvider.class, a);
 */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.sms.nice.provider.MessageStore;

import java.io.FileNotFoundException;

public class TelephonyProvider extends ContentProvider {
    public static final String[] AUTHORITIES = {"sms", "mms", "mms-sms"};

    private static Helper helper;

    private static final class Helper extends SQLiteOpenHelper {
        final Context context;

        Helper(Context context) {
            super(context, "mmssms.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MessageStore.create(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase db() {
        Context app = getContext().getApplicationContext();
        synchronized (TelephonyProvider.class) {
            if (helper == null || helper.context != app) {
                helper = new Helper(app);
            }
            return helper.getWritableDatabase();
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        getContext().getContentResolver().notifyChange(Uri.parse("content://mms-sms/conversations"), null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = MessageStore.query(db(), uri, projection, selection, selectionArgs, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** The media file of an MMS part, content://mms/part/#. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(MessageStore.partFile(db(), uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return MessageStore.getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri inserted = MessageStore.insert(db(), uri, values);
        if (inserted != null) {
            notifyChange(uri);
        }
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = MessageStore.delete(db(), uri, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = MessageStore.update(db(), uri, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
