/*
 * Creates and opens a local SQLite database named SyncHelper.db at schema version 3, holding the
 * private-box contact table, the blocker message, blacklist and keyword tables, and the favourite
 * table. Callers share one helper through getInstance, and each table is created with IF NOT
 * EXISTS.
 */
package com.sms.nice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.sms.nice.MmsApp;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static DatabaseHelper instance = null;
    public static Object lock = new Object();

    private DatabaseHelper(Context context) {
        // Raising the version number beyond 3 makes SQLiteOpenHelper call onUpgrade the next time
        // the database is opened.
        super(context, "SyncHelper.db", null, 3);
    }

    /**
     * The tables are created in order inside one try. A failure skips the remaining tables, is
     * logged and is rethrown so the schema version is not recorded.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            createPrivateBoxTable(db);
            createBlockerTables(db);
            createFavouriteTable(db);
        } catch (Exception e) {
            Log.e("SyncHelper.db", e.getMessage());
            throw e;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because every statement uses CREATE TABLE IF NOT EXISTS, an upgrade only adds tables
        // that are missing. Existing tables and their rows are kept as they are, so changing the
        // columns of an existing table here has no effect on it.
        onCreate(db);
    }

    public static DatabaseHelper getInstance() {
        // Built from the application object on the first call; every later call returns that same
        // helper.
        if (instance == null) {
            instance = new DatabaseHelper(MmsApp.getApplication());
        }
        return instance;
    }

    private void createPrivateBoxTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS PrivateBoxContact(phone TEXT,name TEXT)");
    }

    private void createBlockerTables(SQLiteDatabase db) {
        // Apart from the added sim_id and mode columns, these columns follow the Telephony SMS
        // column names.
        db.execSQL("CREATE TABLE IF NOT EXISTS blocker_meaasge(_id INTEGER PRIMARY KEY,thread_id INTEGER,address TEXT,person INTEGER,date INTEGER,protocol INTEGER,read INTEGER DEFAULT 0,status INTEGER DEFAULT -1,type INTEGER,reply_path_present INTEGER,subject TEXT,body TEXT,service_center TEXT,locked INTEGER DEFAULT 0,error_code INTEGER DEFAULT 0,seen INTEGER DEFAULT 0,sim_id INTEGER DEFAULT 0,mode TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS blocker_blacklist(phone TEXT,name TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS blocker_keyword_list(keyword TEXT);");
    }

    private void createFavouriteTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS favourite(_id INTEGER PRIMARY KEY,name TEXT,address TEXT,date INTEGER,body TEXT,is_me INTEGER);");
    }
}
