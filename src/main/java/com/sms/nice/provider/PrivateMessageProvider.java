package com.sms.nice.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.sms.nice.data.SmsMmsDbManager;

import java.io.FileNotFoundException;

/**
 * The app's own store for the authorities kk-sms, kk-mms and kk-mms-sms (see
 * SmsMmsDbManager.toPrivateUri). A private uri (privateFlag 1) is served from the private box's
 * tables; a kk- uri without "/private" stands for the device's store and is handed on to it.
 */
public class PrivateMessageProvider extends ExtContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    private SQLiteDatabase db() {
        return getDatabase().getWritableDatabase();
    }

    private static Uri devicePublic(Uri uri) {
        String authority = uri.getAuthority();
        if (authority != null && authority.startsWith("kk-")) {
            return uri.buildUpon().authority(authority.substring(3)).build();
        }
        return uri;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(SmsMmsDbManager.toPrivateUri(uri), null);
    }

    @Override
    public Cursor queryInternal(int privateFlag, Uri uri, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        if (privateFlag == 0) {
            return getContext().getContentResolver().query(devicePublic(uri), projection, selection,
                    selectionArgs, sortOrder);
        }
        Cursor cursor = MessageStore.query(db(), uri, projection, selection, selectionArgs, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), SmsMmsDbManager.toPrivateUri(uri));
        return cursor;
    }

    @Override
    public Uri insertInternal(int privateFlag, Uri uri, ContentValues values) {
        if (privateFlag == 0) {
            return getContext().getContentResolver().insert(devicePublic(uri), values);
        }
        Uri inserted = MessageStore.insert(db(), uri, values);
        if (inserted == null) {
            return null;
        }
        notifyChange(uri);
        return SmsMmsDbManager.toPrivateUri(inserted);
    }

    @Override
    public int updateInternal(int privateFlag, Uri uri, ContentValues values, String selection,
                              String[] selectionArgs) {
        if (privateFlag == 0) {
            return getContext().getContentResolver().update(devicePublic(uri), values, selection, selectionArgs);
        }
        int count = MessageStore.update(db(), uri, values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int deleteInternal(int privateFlag, Uri uri, String selection, String[] selectionArgs) {
        if (privateFlag == 0) {
            return getContext().getContentResolver().delete(devicePublic(uri), selection, selectionArgs);
        }
        int count = MessageStore.delete(db(), uri, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /** The media file of a private MMS part, kk-mms/private/part/#. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!uri.getPathSegments().contains("private")) {
            return getContext().getContentResolver().openFileDescriptor(devicePublic(uri), mode);
        }
        return ParcelFileDescriptor.open(MessageStore.partFile(db(), uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getTypeInternal(int privateFlag, Uri uri) {
        return MessageStore.getType(uri);
    }
}
