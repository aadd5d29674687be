package com.sms.nice.smspopup.util;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sms.nice.smspopup.provider.ContactsTable;

/**
 * Whether popups and notifications are on for one sender: the app-wide setting, and then the
 * sender's own row in ContactsTable (found by contact id, else by number) where there is one.
 */
public class NotificationInfo {

    /**
     * Kept for every isEnabled call; the per-sender row is looked up again each time, never
     * cached.
     */
    private final Context context;
    private final String contactId;
    private final String lookupKey;
    private final String address;

    public NotificationInfo(Context context, String contactId, String lookupKey, String address) {
        this.context = context;
        this.contactId = contactId;
        this.lookupKey = lookupKey;
        this.address = address;
    }

    /**
     * True when the preference named by resKey (defValue when unset) is on and the sender's
     * row, if any, has column set to 1.
     */
    public boolean isEnabled(int resKey, boolean defValue, String column) {
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(resKey), defValue);
        if (!enabled) {
            return false;
        }
        // Only the first non-empty key is used: contact id, then lookup key, then number.
        String selection;
        String[] args;
        if (!TextUtils.isEmpty(contactId)) {
            selection = "_id = ?";
            args = new String[] { contactId };
        } else if (!TextUtils.isEmpty(lookupKey)) {
            selection = "contact_lookup = ?";
            args = new String[] { lookupKey };
        } else if (!TextUtils.isEmpty(address)) {
            selection = "address = ?";
            args = new String[] { address };
        } else {
            // With nothing to find a row by, the app-wide setting decides.
            return true;
        }
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactsTable.ContactsUris.CONTENT_URI,
                    new String[] { column }, selection, args, null);
            // Only the first matching row counts; no row or a null value leaves the app-wide
            // setting in force.
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                // Any stored value other than 1 turns it off for this sender.
                return c.getInt(0) == 1;
            }
        } catch (RuntimeException e) {
            // no per-contact settings: the app-wide one holds
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached when no row or value was found, or the query failed.
        return true;
    }
}
