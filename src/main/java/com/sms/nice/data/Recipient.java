package com.sms.nice.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.sms.nice.MmsApp;
import com.sms.nice.ui.DateFormatter;
import com.sms.nice.util.ColorPalette;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One address of a conversation, with the contact it belongs to when the phone book has it. One
 * instance per address (compared form) is kept; each keeps the avatar colour it was given.
 */
public class Recipient {
    private static final Map<String, Recipient> cache = Collections.synchronizedMap(new HashMap<String, Recipient>());
    private static Recipient me;

    private final String address;
    private final int color;
    private String name;
    private int contactId;
    private boolean loaded;

    private Recipient(String address) {
        this.address = address;
        this.color = ColorPalette.defaultPalette.nextColor();
    }

    /** The recipient for this address; with load set, its contact is looked up now. */
    public static Recipient get(String address, boolean load) {
        String key = DateFormatter.normalize(address == null ? "" : address.trim());
        Recipient recipient;
        synchronized (cache) {
            recipient = cache.get(key);
            if (recipient == null) {
                recipient = new Recipient(key);
                cache.put(key, recipient);
            }
        }
        if (load) {
            recipient.load();
        }
        return recipient;
    }

    /** The phone's own user (the SIM's number). */
    public static Recipient getMe(boolean load) {
        synchronized (cache) {
            if (me == null) {
                String number = DateFormatter.getLocalNumber();
                me = new Recipient(number == null ? "" : DateFormatter.normalize(number));
            }
        }
        if (load) {
            me.load();
        }
        return me;
    }

    /** Recipients named by sms:, smsto:, mms: and mmsto: uris ("smsto:123,456" gives two). */
    public static List<Recipient> parseUris(Parcelable[] uris) {
        List<Recipient> recipients = new ArrayList<Recipient>();
        for (Parcelable parcelable : uris) {
            Uri uri = (Uri) parcelable;
            if (uri == null || uri.getScheme() == null) {
                continue;
            }
            String scheme = uri.getScheme();
            if ("sms".equals(scheme) || "smsto".equals(scheme) || "mms".equals(scheme) || "mmsto".equals(scheme)) {
                String part = uri.getSchemeSpecificPart();
                int query = part.indexOf('?');
                if (query >= 0) {
                    part = part.substring(0, query);
                }
                for (String address : part.split("[,;]")) {
                    if (!TextUtils.isEmpty(address.trim())) {
                        recipients.add(get(address, false));
                    }
                }
            }
        }
        return recipients;
    }

    /** The known recipients, by address. */
    public static Map<String, Recipient> getCache() {
        return cache;
    }

    /** Forgets every recipient (after all threads are deleted). */
    public static void clearAll(Context context) {
        synchronized (cache) {
            cache.clear();
            me = null;
        }
    }

    /** Contacts may have changed: each recipient looks its contact up again when next asked. */
    public static void invalidate(Context context) {
        synchronized (cache) {
            for (Recipient recipient : cache.values()) {
                recipient.loaded = false;
            }
        }
    }

    /** Looks up the contact of every known recipient again. */
    public static void loadAll() {
        List<Recipient> all;
        synchronized (cache) {
            all = new ArrayList<Recipient>(cache.values());
        }
        for (Recipient recipient : all) {
            recipient.loaded = false;
            recipient.load();
        }
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        name = null;
        contactId = 0;
        Context context = MmsApp.getContext();
        if (context == null || TextUtils.isEmpty(address)) {
            return;
        }
        Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(lookup,
                    new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getInt(0);
                name = cursor.getString(1);
            }
        } catch (RuntimeException e) {
            // No contacts store to ask: the recipient stays a bare address.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public String getAddress() {
        return address;
    }

    public synchronized String getName() {
        load();
        return name;
    }

    /** A given name stands instead of the contact's; null leaves the contact's. */
    public synchronized void setName(String name) {
        if (name != null) {
            loaded = true;
            this.name = name;
        }
    }

    public synchronized int getContactId() {
        load();
        return contactId;
    }

    public boolean existsInContacts() {
        return getContactId() > 0;
    }

    public boolean isMatched() {
        return existsInContacts();
    }

    /** The name when there is one, else the address. */
    public String getFormatted() {
        String n = getName();
        return TextUtils.isEmpty(n) ? address : n;
    }

    public int getColor() {
        return color;
    }

    /** The contact's photo, else the given default. */
    public Drawable getAvatar(Context context, Drawable defaultAvatar) {
        int id = getContactId();
        if (id > 0) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
            try {
                InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
                if (in != null) {
                    try {
                        Drawable photo = new BitmapDrawable(context.getResources(), in);
                        if (((BitmapDrawable) photo).getBitmap() != null) {
                            return photo;
                        }
                    } finally {
                        in.close();
                    }
                }
            } catch (Exception e) {
                // No photo to read: the default stands.
            }
        }
        return defaultAvatar;
    }

    /** Drops the unsent drafts addressed to this recipient in the device's store. */
    public void clearDraft() {
        Context context = MmsApp.getContext();
        if (context != null && !TextUtils.isEmpty(address)) {
            SmsMmsDbManager.delete(context, Uri.parse("content://sms/draft"), "address=?", new String[]{address}, 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Recipient && address.equals(((Recipient) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String toString() {
        return getFormatted();
    }
}
