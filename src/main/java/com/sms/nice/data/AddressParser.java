package com.sms.nice.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sms.nice.MmsApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a thread's recipient_ids ("3 7": canonical address ids, space separated) into the
 * addresses they stand for, read from the canonical addresses of one store (slot 0 the device's,
 * 1 the private box).
 */
public class AddressParser {
    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");

    private final int slot;

    public static class ParsedAddress {
        public String address;
        public String name;

        public ParsedAddress(String address, String name) {
            this.address = address;
            this.name = name;
        }
    }

    private AddressParser(int slot) {
        this.slot = slot;
    }

    public static AddressParser getInstance(int slot) {
        return new AddressParser(slot);
    }

    /** One entry per id, in the order given; an id with no address gives a null entry. */
    public List<ParsedAddress> parse(String recipientIds) {
        List<ParsedAddress> result = new ArrayList<ParsedAddress>();
        if (TextUtils.isEmpty(recipientIds)) {
            return result;
        }
        String[] ids = recipientIds.trim().split("\\s+");
        StringBuilder where = new StringBuilder("_id IN (");
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        Context context = MmsApp.getContext();
        Cursor cursor = SmsMmsDbManager.query(context, CANONICAL_ADDRESSES_URI, new String[]{"_id", "address"},
                where.toString(), ids, null, slot);
        java.util.HashMap<String, String> found = new java.util.HashMap<String, String>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    found.put(cursor.getString(0), cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
        }
        for (String id : ids) {
            String address = found.get(id);
            result.add(address == null ? null : new ParsedAddress(address, null));
        }
        return result;
    }
}
