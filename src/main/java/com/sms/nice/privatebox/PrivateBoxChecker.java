package com.sms.nice.privatebox;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sms.nice.util.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The private contacts, kept in DatabaseHelper's PrivateBoxContact table. Numbers are stored and
 * compared with every non-digit stripped, as the blocker does ("+1 555-0100" is "15550100");
 * an address without digits (an e-mail or a name) is kept as it is.
 */
public class PrivateBoxChecker {

    static String normalize(String address) {
        if (address == null) {
            return null;
        }
        String digits = address.replaceAll("\\D+", "");
        return digits.length() > 0 ? digits : address.trim();
    }

    public static boolean isPrivateContact(String address) {
        String phone = normalize(address);
        // A null or empty address never matches and reaches no query.
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // DatabaseHelper.lock serializes every use of that database from this class.
        synchronized (DatabaseHelper.lock) {
            Cursor cursor = null;
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
                cursor = db.query("PrivateBoxContact", new String[]{"phone"}, "phone = ?",
                        new String[]{phone}, null, null, null);
                return cursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * isPrivateNumber and isPrivateAddress are the same check as isPrivateContact.
     */
    public static boolean isPrivateNumber(String number) {
        return isPrivateContact(number);
    }

    public static boolean isPrivateAddress(String address) {
        return isPrivateContact(address);
    }

    /**
     * Adds address -> name pairs; an address already in the box is not added twice.
     */
    public static void addContacts(HashMap<String, String> contacts) {
        if (contacts == null) {
            return;
        }
        for (Map.Entry<String, String> entry : contacts.entrySet()) {
            String phone = normalize(entry.getKey());
            // The lookup runs before the insert, so two keys that normalize alike ("555-0100" and
            // "5550100") store one row.
            if (TextUtils.isEmpty(phone) || isPrivateContact(phone)) {
                continue;
            }
            synchronized (DatabaseHelper.lock) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("phone", phone);
                    // The name is stored as given, null included.
                    values.put("name", entry.getValue());
                    DatabaseHelper.getInstance().getWritableDatabase().insert("PrivateBoxContact", null, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void removeContacts(ArrayList<String> addresses) {
        if (addresses == null) {
            return;
        }
        // The lock is held once for the whole batch; an exception ends the loop and leaves the
        // later addresses in place.
        synchronized (DatabaseHelper.lock) {
            try {
                SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
                for (String address : addresses) {
                    String phone = normalize(address);
                    if (!TextUtils.isEmpty(phone)) {
                        db.delete("PrivateBoxContact", "phone = ?", new String[]{phone});
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
