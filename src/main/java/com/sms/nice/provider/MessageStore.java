package com.sms.nice.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SMS/MMS tables and their URI rules, on a given database: sms (boxes inbox, sent, draft,
 * outbox), pdu (MMS headers, boxes 1-4), part (MMS parts, media in a data file), addr (MMS
 * addresses), threads and canonical_addresses, as the paths of the authorities sms, mms and
 * mms-sms name them. The private store's provider keeps its rows here in
 * DatabaseHelperProvider's database; the paths are always the public ones (ExtContentProvider
 * maps them).
 */
public final class MessageStore {
    public static final String[] THREAD_COLUMNS = {"_id", "date", "message_count", "recipient_ids",
            "snippet", "snippet_cs", "read", "error", "has_attachment", "type", "archived"};

    private static final String MESSAGES_VIEW = "SELECT 'sms' AS transport_type, _id, thread_id, address, body, "
            + "date, date AS normalized_date, date_sent, read, seen, type, status, locked, error_code, sim_id, "
            + "NULL AS sub, NULL AS sub_cs, NULL AS m_type, NULL AS msg_box, NULL AS d_rpt, NULL AS rr, "
            + "NULL AS err_type, NULL AS st, 1 AS text_only, NULL AS m_size FROM sms UNION ALL "
            + "SELECT 'mms', _id, thread_id, NULL, NULL, date, date * 1000, date_sent, read, seen, NULL, NULL, "
            + "locked, NULL, sim_id, sub, sub_cs, m_type, msg_box, d_rpt, rr, NULL, st, text_only, m_size FROM pdu";

    private MessageStore() {
    }

    public static void create(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " address TEXT, person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                + " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
                + " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
                + " error_code INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, sim_id INTEGER DEFAULT -1,"
                + " sub_id INTEGER DEFAULT -1, creator TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                + " date INTEGER, date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0,"
                + " seen INTEGER DEFAULT 0, m_type INTEGER, sub TEXT, sub_cs INTEGER, ct_t TEXT, m_size INTEGER,"
                + " rr INTEGER, d_rpt INTEGER, st INTEGER, locked INTEGER DEFAULT 0, text_only INTEGER DEFAULT 0,"
                + " sim_id INTEGER DEFAULT -1, sub_id INTEGER DEFAULT -1, ct_l TEXT, ct_cls INTEGER, m_cls TEXT,"
                + " m_id TEXT, tr_id TEXT, v INTEGER, pri INTEGER, exp INTEGER, d_tm INTEGER, retr_txt TEXT,"
                + " retr_txt_cs INTEGER, retr_st INTEGER, resp_txt TEXT, resp_st INTEGER, read_status INTEGER,"
                + " rpt_a INTEGER, creator TEXT)");
        // the addresses of an MMS (content://mms/#/addr): type 137 from, 151 to, 130 cc, 129 bcc
        db.execSQL("CREATE TABLE IF NOT EXISTS addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER,"
                + " contact_id INTEGER, address TEXT, type INTEGER, charset INTEGER)");
        // the parts of an MMS (content://mms/#/part, one: content://mms/part/#); media in the file _data
        db.execSQL("CREATE TABLE IF NOT EXISTS part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER"
                + " DEFAULT 0, ct TEXT, name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER,"
                + " ctt_t TEXT, _data TEXT, text TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS threads (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " date INTEGER DEFAULT 0, message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT,"
                + " snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1, error INTEGER DEFAULT 0,"
                + " has_attachment INTEGER DEFAULT 0, type INTEGER DEFAULT 0, archived INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " address TEXT)");
    }

    /** Box paths of the sms authority and the type they stand for. */
    private static int smsBoxType(String segment) {
        if ("inbox".equals(segment)) return 1;
        if ("sent".equals(segment)) return 2;
        if ("draft".equals(segment)) return 3;
        if ("outbox".equals(segment)) return 4;
        return 0;
    }

    private static int mmsBox(String segment) {
        if ("inbox".equals(segment)) return 1;
        if ("sent".equals(segment)) return 2;
        if ("drafts".equals(segment)) return 3;
        if ("outbox".equals(segment)) return 4;
        return 0;
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    /** The message id of content://mms/#/addr, else null. */
    private static String addrOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        return "mms".equals(uri.getAuthority()) && seg.size() == 2 && isNumber(seg.get(0))
                && "addr".equals(seg.get(1)) ? seg.get(0) : null;
    }

    /**
     * The selection (and its argument) of the part rows the uri names: content://mms/#/part a
     * message's, content://mms/part/# one, content://mms/part all; else null.
     */
    private static String[] partOf(Uri uri) {
        List<String> seg = uri.getPathSegments();
        if (!"mms".equals(uri.getAuthority()) || !seg.contains("part")) return null;
        if (seg.size() == 1) return new String[]{null};
        return "part".equals(seg.get(0)) ? new String[]{"_id=?", seg.get(1)} : new String[]{"mid=?", seg.get(0)};
    }

    private static String[] partArgs(String[] part, String[] selectionArgs) {
        return part.length > 1 ? args(selectionArgs, part[1]) : selectionArgs;
    }

    /** The data file of the part content://mms/part/#. */
    public static File partFile(SQLiteDatabase db, Uri uri) throws FileNotFoundException {
        Cursor c = db.query("part", new String[]{"_data"}, "_id=?", new String[]{uri.getLastPathSegment()},
                null, null, null);
        try {
            if (!c.moveToFirst() || c.isNull(0)) throw new FileNotFoundException(uri.toString());
            return new File(c.getString(0));
        } finally {
            c.close();
        }
    }

    /** The table of the uri, its row id (or -1) and its box selection. */
    private static String[] target(Uri uri) {
        List<String> seg = uri.getPathSegments();
        String authority = uri.getAuthority();
        boolean mms = "mms".equals(authority);
        String table = mms ? "pdu" : "sms";
        String id = null;
        String box = null;
        for (String s : seg) {
            if (isNumber(s)) {
                id = s;
            } else {
                int b = mms ? mmsBox(s) : smsBoxType(s);
                if (b > 0) box = (mms ? "msg_box=" : "type=") + b;
            }
        }
        return new String[]{table, id, box};
    }

    private static String and(String a, String b) {
        if (TextUtils.isEmpty(a)) return b;
        if (TextUtils.isEmpty(b)) return a;
        return "(" + a + ") AND (" + b + ")";
    }

    private static String[] args(String[] first, String... more) {
        List<String> list = new ArrayList<String>();
        if (first != null) Collections.addAll(list, first);
        Collections.addAll(list, more);
        return list.toArray(new String[list.size()]);
    }

    public static Cursor query(SQLiteDatabase db, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        if ("mms-sms".equals(uri.getAuthority())) {
            return queryMmsSms(db, uri, projection, selection, selectionArgs, sortOrder);
        }
        String msgId = addrOf(uri);
        if (msgId != null) {
            return db.query("addr", projection, and(selection, "msg_id=?"), args(selectionArgs, msgId), null, null,
                    sortOrder);
        }
        String[] part = partOf(uri);
        if (part != null) {
            return db.query("part", projection, and(selection, part[0]), partArgs(part, selectionArgs), null, null,
                    sortOrder);
        }
        String[] t = target(uri);
        String where = and(selection, t[2]);
        String[] whereArgs = selectionArgs;
        List<String> seg = uri.getPathSegments();
        if (seg.size() > 1 && "conversations".equals(seg.get(0))) {
            where = and(where, "thread_id=?");
            whereArgs = args(selectionArgs, seg.get(1));
        } else if (t[1] != null) {
            where = and(where, "_id=?");
            whereArgs = args(selectionArgs, t[1]);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(t[0]);
        String order = sortOrder != null ? sortOrder : "date DESC";
        return qb.query(db, projection, where, whereArgs, null, null, order);
    }

    private static Cursor queryMmsSms(SQLiteDatabase db, Uri uri, String[] projection, String selection,
                                      String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        String first = seg.isEmpty() ? "" : seg.get(0);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        if ("threadID".equals(first)) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{getOrCreateThreadId(db, uri.getQueryParameters("recipient"))});
            return c;
        }
        if ("canonical-addresses".equals(first) || "canonical-address".equals(first)) {
            String where = selection;
            String[] whereArgs = selectionArgs;
            if (seg.size() > 1) {
                where = and(where, "_id=?");
                whereArgs = args(selectionArgs, seg.get(1));
            }
            qb.setTables("canonical_addresses");
            return qb.query(db, projection, where, whereArgs, null, null, sortOrder);
        }
        if ("locked".equals(first)) {
            qb.setTables("(" + MESSAGES_VIEW + ")");
            return qb.query(db, projection, and(selection, "locked=1"), selectionArgs, null, null, sortOrder);
        }
        if ("conversations".equals(first) && seg.size() > 1 && isNumber(seg.get(1))) {
            qb.setTables("(" + MESSAGES_VIEW + ")");
            String order = sortOrder != null ? sortOrder : "normalized_date ASC";
            return qb.query(db, projection, and(selection, "thread_id=?"),
                    args(selectionArgs, seg.get(1)), null, null, order);
        }
        if ("conversations".equals(first)) {
            qb.setTables("threads");
            return qb.query(db, projection, selection, selectionArgs, null, null,
                    sortOrder != null ? sortOrder : "date DESC");
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    public static Uri insert(SQLiteDatabase db, Uri uri, ContentValues initial) {
        if ("mms-sms".equals(uri.getAuthority())) {
            throw new IllegalArgumentException("Insert not supported " + uri);
        }
        String msgId = addrOf(uri);
        if (msgId != null) {
            ContentValues values = new ContentValues(initial);
            values.put("msg_id", Long.parseLong(msgId));
            long id = db.insert("addr", null, values);
            return id < 0 ? null : ContentUris.withAppendedId(uri, id);
        }
        String[] part = partOf(uri);
        if (part != null) {
            ContentValues values = new ContentValues(initial);
            values.put("mid", Long.parseLong(part[1]));
            long id = db.insert("part", null, values);
            if (id < 0) return null;
            // the media of the part goes into a file beside the database's folder, named after the
            // database, as the device's store and the private one keep theirs in the same folder
            File file = new File(db.getPath());
            File dir = new File(file.getParentFile().getParentFile(), "app_parts");
            dir.mkdirs();
            values = new ContentValues();
            values.put("_data", new File(dir, file.getName() + "_PART_" + id).getPath());
            db.update("part", values, "_id=?", new String[]{String.valueOf(id)});
            return Uri.parse("content://mms/part/" + id);
        }
        String[] t = target(uri);
        ContentValues values = new ContentValues(initial);
        boolean mms = "pdu".equals(t[0]);
        if (t[2] != null) {
            String[] box = t[2].split("=");
            if (!values.containsKey(box[0])) {
                values.put(box[0], Integer.parseInt(box[1]));
            }
        } else if (!mms && !values.containsKey("type")) {
            values.put("type", 1);
        }
        if (!values.containsKey("date")) {
            values.put("date", mms ? System.currentTimeMillis() / 1000 : System.currentTimeMillis());
        }
        Long threadId = values.getAsLong("thread_id");
        if (threadId == null || threadId <= 0) {
            String address = values.getAsString("address");
            if (mms || TextUtils.isEmpty(address)) {
                return null;
            }
            List<String> recipients = new ArrayList<String>();
            recipients.add(address);
            threadId = getOrCreateThreadId(db, recipients);
            values.put("thread_id", threadId);
        }
        long id = db.insert(t[0], null, values);
        if (id < 0) {
            return null;
        }
        updateThread(db, threadId);
        return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
    }

    public static int update(SQLiteDatabase db, Uri uri, ContentValues values, String selection,
                             String[] selectionArgs) {
        if ("mms-sms".equals(uri.getAuthority())) {
            List<String> seg = uri.getPathSegments();
            if (seg.size() < 2 || !"conversations".equals(seg.get(0)) || !isNumber(seg.get(1))) {
                throw new IllegalArgumentException("Update not supported " + uri);
            }
            String where = and(selection, "thread_id=?");
            String[] whereArgs = args(selectionArgs, seg.get(1));
            int count = db.update("sms", values, where, whereArgs);
            ContentValues mmsValues = new ContentValues();
            for (String key : new String[]{"read", "seen", "locked"}) {
                if (values.containsKey(key)) mmsValues.put(key, values.getAsInteger(key));
            }
            if (mmsValues.size() > 0) {
                count += db.update("pdu", mmsValues, where, whereArgs);
            }
            updateThread(db, Long.parseLong(seg.get(1)));
            return count;
        }
        String msgId = addrOf(uri);
        if (msgId != null) {
            return db.update("addr", values, and(selection, "msg_id=?"), args(selectionArgs, msgId));
        }
        String[] part = partOf(uri);
        if (part != null) {
            return db.update("part", values, and(selection, part[0]), partArgs(part, selectionArgs));
        }
        String[] t = target(uri);
        String where = and(selection, t[2]);
        String[] whereArgs = selectionArgs;
        if (t[1] != null) {
            where = and(where, "_id=?");
            whereArgs = args(selectionArgs, t[1]);
        }
        List<Long> threads = threadsOf(db, t[0], where, whereArgs);
        int count = db.update(t[0], values, where, whereArgs);
        if (values.containsKey("thread_id")) {
            threads.add(values.getAsLong("thread_id"));
        }
        for (Long thread : threads) {
            updateThread(db, thread);
        }
        return count;
    }

    public static int delete(SQLiteDatabase db, Uri uri, String selection, String[] selectionArgs) {
        if ("mms-sms".equals(uri.getAuthority())) {
            List<String> seg = uri.getPathSegments();
            if (seg.isEmpty() || !"conversations".equals(seg.get(0))) {
                throw new IllegalArgumentException("Delete not supported " + uri);
            }
            if (seg.size() > 1 && "obsolete".equals(seg.get(1))) {
                return db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL"
                        + " UNION SELECT thread_id FROM pdu WHERE thread_id IS NOT NULL)", null);
            }
            int count;
            if (seg.size() > 1 && isNumber(seg.get(1))) {
                String where = and(selection, "thread_id=?");
                String[] whereArgs = args(selectionArgs, seg.get(1));
                count = db.delete("sms", where, whereArgs) + db.delete("pdu", where, whereArgs);
                updateThread(db, Long.parseLong(seg.get(1)));
            } else {
                List<Long> threads = threadsOf(db, "sms", selection, selectionArgs);
                threads.addAll(threadsOf(db, "pdu", selection, selectionArgs));
                count = db.delete("sms", selection, selectionArgs) + db.delete("pdu", selection, selectionArgs);
                for (Long thread : threads) {
                    updateThread(db, thread);
                }
            }
            return count;
        }
        String msgId = addrOf(uri);
        if (msgId != null) {
            return db.delete("addr", and(selection, "msg_id=?"), args(selectionArgs, msgId));
        }
        String[] part = partOf(uri);
        if (part != null) {
            return db.delete("part", and(selection, part[0]), partArgs(part, selectionArgs));
        }
        String[] t = target(uri);
        String where = and(selection, t[2]);
        String[] whereArgs = selectionArgs;
        List<String> seg = uri.getPathSegments();
        if (seg.size() > 1 && "conversations".equals(seg.get(0))) {
            // a thread's messages; -1 names no thread, so every thread is refreshed
            where = and(where, "thread_id=?");
            whereArgs = args(selectionArgs, seg.get(1));
            int count = db.delete(t[0], where, whereArgs);
            for (Long thread : threadsOf(db, "threads", null, null, "_id")) {
                updateThread(db, thread);
            }
            return count;
        }
        if (t[1] != null) {
            where = and(where, "_id=?");
            whereArgs = args(selectionArgs, t[1]);
        }
        List<Long> threads = threadsOf(db, t[0], where, whereArgs);
        int count = db.delete(t[0], where, whereArgs);
        for (Long thread : threads) {
            updateThread(db, thread);
        }
        return count;
    }

    private static List<Long> threadsOf(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        return threadsOf(db, table, where, whereArgs, "thread_id");
    }

    private static List<Long> threadsOf(SQLiteDatabase db, String table, String where, String[] whereArgs,
                                        String column) {
        List<Long> ids = new ArrayList<Long>();
        Cursor c = db.query(true, table, new String[]{column}, where, whereArgs, null, null, null, null);
        try {
            while (c.moveToNext()) {
                if (!c.isNull(0)) ids.add(c.getLong(0));
            }
        } finally {
            c.close();
        }
        return ids;
    }

    /**
     * Recomputes a thread's count, date, snippet and read flag from its messages; a thread left
     * without messages is removed.
     */
    public static void updateThread(SQLiteDatabase db, long threadId) {
        String[] id = {String.valueOf(threadId)};
        Cursor c = db.rawQuery("SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=?1) + (SELECT COUNT(*) FROM pdu"
                + " WHERE thread_id=?1), (SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND read=0) + (SELECT COUNT(*)"
                + " FROM pdu WHERE thread_id=?1 AND read=0)", id);
        int count;
        int unread;
        try {
            c.moveToFirst();
            count = c.getInt(0);
            unread = c.getInt(1);
        } finally {
            c.close();
        }
        if (count == 0) {
            db.delete("threads", "_id=?", id);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("message_count", count);
        values.put("read", unread == 0 ? 1 : 0);
        c = db.rawQuery("SELECT normalized_date, body, sub FROM (" + MESSAGES_VIEW + ") WHERE thread_id=?"
                + " ORDER BY normalized_date DESC, _id DESC LIMIT 1", id);
        try {
            if (c.moveToFirst()) {
                values.put("date", c.getLong(0));
                values.put("snippet", c.isNull(1) ? c.getString(2) : c.getString(1));
            }
        } finally {
            c.close();
        }
        db.update("threads", values, "_id=?", id);
    }

    /**
     * The thread whose recipients are exactly these addresses, created when none exists. Each
     * address gets one canonical id (numbers compare without separators).
     */
    public static long getOrCreateThreadId(SQLiteDatabase db, List<String> recipients) {
        List<Long> ids = new ArrayList<Long>();
        for (String address : recipients) {
            long id = getOrCreateCanonicalId(db, address);
            if (!ids.contains(id)) ids.add(id);
        }
        Collections.sort(ids);
        String recipientIds = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[]{"_id"}, "recipient_ids=?", new String[]{recipientIds},
                null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("recipient_ids", recipientIds);
        values.put("date", System.currentTimeMillis());
        values.put("type", ids.size() > 1 ? 1 : 0);
        return db.insert("threads", null, values);
    }

    private static long getOrCreateCanonicalId(SQLiteDatabase db, String address) {
        String key = PhoneNumberUtils.stripSeparators(address);
        Cursor c = db.query("canonical_addresses", new String[]{"_id", "address"}, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                String known = c.getString(1);
                if (address.equals(known) || (!TextUtils.isEmpty(key) && key.equals(PhoneNumberUtils.stripSeparators(known)))) {
                    return c.getLong(0);
                }
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put("address", address);
        return db.insert("canonical_addresses", null, values);
    }

    public static String getType(Uri uri) {
        String[] t = target(uri);
        String kind = "pdu".equals(t[0]) ? "mms" : "sms";
        return (t[1] != null ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + kind;
    }
}
