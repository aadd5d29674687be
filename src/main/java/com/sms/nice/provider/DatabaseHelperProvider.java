package com.sms.nice.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The private box's own database: the same sms, pdu, threads and canonical_addresses tables as the
 * device's store (MessageStore), kept in the app. One helper per application.
 */
public class DatabaseHelperProvider extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "private_box.db";
    /**
     * onUpgrade is empty, so raising the version alone alters no table; onCreate runs only for a
     * new file.
     */
    private static final int DATABASE_VERSION = 1;
    private static DatabaseHelperProvider instance;
    private final Context context;

    private DatabaseHelperProvider(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /** A new application (a fresh process) gets a new helper. */
    public static synchronized DatabaseHelperProvider getInstance(Context context) {
        // Compared by identity with the application context, so any Context from the same
        // application reuses the helper.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelperProvider(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The tables use IF NOT EXISTS, so tables that are already present are left untouched.
        MessageStore.create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
