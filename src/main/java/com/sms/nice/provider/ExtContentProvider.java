/*
 * Base ContentProvider in which one URI can address either public or private data. Each standard
 * operation asks SmsMmsDbManager for the URI's private flag and its public form, then forwards
 * both with the other arguments to the matching abstract *Internal method. Subclasses implement
 * those five methods and can get a shared SQLiteOpenHelper through getDatabase.
 */
package com.sms.nice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.sms.nice.data.SmsMmsDbManager;

public abstract class ExtContentProvider extends ContentProvider
{
    public boolean onCreate()
    {
        // Returns false unless a subclass overrides it.
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // The flag is read from the original URI before it is converted, so the Internal methods
        // see only the public form and must use the flag to tell private from public data.
        return queryInternal(SmsMmsDbManager.getPrivateFlag(uri), SmsMmsDbManager.toPublicUri(uri), projection, selection, selectionArgs, sortOrder);
    }

    public String getType(Uri uri)
    {
        return getTypeInternal(SmsMmsDbManager.getPrivateFlag(uri), SmsMmsDbManager.toPublicUri(uri));
    }

    public Uri insert(Uri uri, ContentValues values)
    {
        return insertInternal(SmsMmsDbManager.getPrivateFlag(uri), SmsMmsDbManager.toPublicUri(uri), values);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return deleteInternal(SmsMmsDbManager.getPrivateFlag(uri), SmsMmsDbManager.toPublicUri(uri), selection, selectionArgs);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return updateInternal(SmsMmsDbManager.getPrivateFlag(uri), SmsMmsDbManager.toPublicUri(uri), values, selection, selectionArgs);
    }

    public SQLiteOpenHelper getDatabase()
    {
        // Fetched from DatabaseHelperProvider on each call using this provider's context.
        return DatabaseHelperProvider.getInstance(getContext());
    }

    public abstract int updateInternal(int privateFlag, Uri uri, ContentValues values, String selection, String[] selectionArgs);

    public abstract int deleteInternal(int privateFlag, Uri uri, String selection, String[] selectionArgs);

    public abstract Cursor queryInternal(int privateFlag, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

    public abstract Uri insertInternal(int privateFlag, Uri uri, ContentValues values);

    public abstract String getTypeInternal(int privateFlag, Uri uri);
}
