/*
 * Moves whole conversations between two message stores chosen by SIM index, doing all reads and
 * writes through SmsMmsDbManager. processThreads walks the given thread ids and calls deleteThread
 * on each. deleteThread finds or creates the target thread for the same recipients. It copies the
 * SMS rows and then each MMS (its pdu row, addresses and part data) and deletes the source thread.
 * If a copy fails, it removes the rows it added to the target. moveAddressToThread re-threads one
 * address's messages within a single store. ProgressCallback receives totals and per-message
 * steps, and it is polled for cancellation before each message.
 */
package com.sms.nice.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import android.provider.Telephony;

import com.google.android.mms.util.PduCache;
import com.sms.nice.data.AddressParser;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.dualsim.DetectorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;

public class MessageMover {
    private static final String[] SMS_PROJECTION = new String[]{"_id", "address", "protocol"};
    private static final String[] READ_PROJECTION = new String[]{"_id", "read"};
    public static final Uri CONVERSATIONS_URI = Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
    public static int NO_THREAD_ID = -1;
    public static int FLAG_OFF = 0;
    public static int FLAG_ON = 1;
    /**
     * Built once, when the class is first loaded, with useSim true. The SIM column is therefore
     * appended only if DetectorFactory's model was already initialized at that moment;
     * initializing it later does not change this array.
     */
    public static final String[] MESSAGE_PROJECTION = getMessageColumns(true);

    /**
     * Moves the threads in list order and stops at the first failure. It returns the ids that were
     * moved before that failure. For example, with [5, 8, 9], if 8 fails the result is [5], 9 is
     * never tried, and onFinished runs unless the failure came from a cancellation. A fully
     * successful run does not call onFinished here.
     */
    public static ArrayList<Long> processThreads(Context context, ArrayList<Long> threadIds, int fromSim, int toSim, ProgressCallback callback) {
        ArrayList<Long> moved = new ArrayList<>();
        int index = 0;
        while (index < threadIds.size()) {
            // Progress is reported before each move as a 1-based position out of the list size,
            // for example 1 of 3 for the first thread.
            callback.updateProgress(index + 1, threadIds.size());
            if (deleteThread(context, threadIds.get(index).longValue(), fromSim, toSim, callback)) {
                moved.add(threadIds.get(index));
                index++;
                continue;
            }
            if (!callback.isCancelled()) {
                callback.onFinished();
            }
            break;
        }
        return moved;
    }

    /**
     * Both arrays share the same first eight columns; the nine-column array adds locked and is
     * chosen when SDK_INT is at least 5. When a SIM column is wanted and the dual-SIM detector
     * provides a name, that name is appended as the last element. The nine-column base then
     * becomes ten columns, with the SIM column at index 9.
     */
    public static String[] getMessageColumns(boolean useSim) {
        String[] projection;
        String[] MESSAGE_PROJECTION_KITKAT = new String[9];
        MESSAGE_PROJECTION_KITKAT[0] = "_id";
        MESSAGE_PROJECTION_KITKAT[1] = "thread_id";
        MESSAGE_PROJECTION_KITKAT[2] = "address";
        MESSAGE_PROJECTION_KITKAT[3] = "date";
        MESSAGE_PROJECTION_KITKAT[4] = "read";
        MESSAGE_PROJECTION_KITKAT[5] = "status";
        MESSAGE_PROJECTION_KITKAT[6] = "type";
        MESSAGE_PROJECTION_KITKAT[7] = "body";
        MESSAGE_PROJECTION_KITKAT[8] = "locked";
        String[] MESSAGE_PROJECTION_DEFAULT = new String[8];
        MESSAGE_PROJECTION_DEFAULT[0] = "_id";
        MESSAGE_PROJECTION_DEFAULT[1] = "thread_id";
        MESSAGE_PROJECTION_DEFAULT[2] = "address";
        MESSAGE_PROJECTION_DEFAULT[3] = "date";
        MESSAGE_PROJECTION_DEFAULT[4] = "read";
        MESSAGE_PROJECTION_DEFAULT[5] = "status";
        MESSAGE_PROJECTION_DEFAULT[6] = "type";
        MESSAGE_PROJECTION_DEFAULT[7] = "body";
        if (Build.VERSION.SDK_INT >= 5) {
            projection = MESSAGE_PROJECTION_KITKAT;
        } else {
            projection = MESSAGE_PROJECTION_DEFAULT;
        }
        // The base projection is returned without the SIM column when useSim is false or the
        // detector model is not initialized yet.
        if (!useSim || !DetectorFactory.isModelInitialized()) {
            return projection;
        }
        String simKey = DetectorFactory.getCachedDualSim().getSimIdColumn();
        if (simKey == null) {
            return projection;
        }
        String[] newProjection = new String[(projection.length + 1)];
        for (int i = 0; i < projection.length; i++) {
            newProjection[i] = projection[i];
        }
        newProjection[projection.length] = simKey;
        return newProjection;
    }

    /**
     * Returns true only after both copies succeed and the source thread is deleted. The target
     * thread is resolved first, so a failure there returns false before anything is queried or
     * written. Both cursors are closed in the finally block on every path after they are opened.
     */
    public static boolean deleteThread(Context context, long id, int fromSim, int toSim, ProgressCallback callback) {
        long newThreadId = getThreadIdForRecipients(context, id, fromSim, toSim);
        if (newThreadId <= 0) {
            return false;
        }
        Cursor smsCursor = SmsMmsDbManager.query(context, Telephony.Sms.CONTENT_URI, MESSAGE_PROJECTION, "thread_id = " + id, null, null, fromSim);
        if (smsCursor == null) {
            return false;
        }
        Cursor mmsCursor = SmsMmsDbManager.query(context, Telephony.Mms.CONTENT_URI, new String[]{"_id", "msg_box"}, "thread_id = " + id, null, null, fromSim);
        if (mmsCursor == null) {
            smsCursor.close();
            return false;
        }
        try {
            // One step per message across both cursors. For example, 3 SMS plus 2 MMS gives a
            // total of 5, and each copied or skipped row advances the count once.
            callback.setTotal(smsCursor.getCount() + mmsCursor.getCount());
            // Recorded before any copy, so a rollback can tell old rows from new ones. For
            // example, if the target thread held SMS ids up to 40 and the copy inserted 41 and 42
            // before failing, the cleanup deletes exactly 41 and 42.
            long smsMax = maxId(context, Telephony.Sms.CONTENT_URI, newThreadId, toSim);
            long mmsMax = maxId(context, Telephony.Mms.CONTENT_URI, newThreadId, toSim);
            // The && means the MMS copy runs only after every SMS row has been copied.
            if (copySmsRows(context, smsCursor, id, newThreadId, fromSim, toSim, callback) && copyMmsRows(context, mmsCursor, id, newThreadId, fromSim, toSim, callback)) {
                SmsMmsDbManager.delete(context, ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, id), null, null, fromSim);
                // On HTC devices moving from store 0, the source conversation is refreshed, and
                // any error from that refresh is ignored.
                if (DeviceCarrierInfo.isHtc && fromSim == 0) {
                    try {
                        Conversation.get(context, id, fromSim, false).refresh();
                    } catch (Throwable th) {
                    }
                }
                ContentValues data = new ContentValues();
                data.put("read", Integer.valueOf(1));
                // The target thread is marked read, and the source conversation's state is carried
                // over to the new thread id in the target store's state manager.
                SmsMmsDbManager.update(context, ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, newThreadId), data, null, null, toSim);
                ConversationStateManager.getInstance(toSim).setState(newThreadId, ConversationStateManager.getInstance(fromSim).getState(id));
                // Insert a temporary message into the target thread and delete it again
                ContentValues threadChange = new ContentValues();
                threadChange.put("thread_id", Long.valueOf(newThreadId));
                threadChange.put("address", "123456");
                threadChange.put("type", "1");
                threadChange.put("read", "1");
                threadChange.put("body", "Temp Message, delete it please");
                threadChange.put("date", Long.valueOf(System.currentTimeMillis()));
                Uri newUri = null;
                try {
                    newUri = SmsMmsDbManager.insert(context, Uri.parse("content://sms"), threadChange, toSim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SmsMmsDbManager.delete(context, newUri, null, null, toSim);
                return true;
            }
            // Removes only the rows added to the target thread after this call started, keeping
            // the messages that were already there.
            SmsMmsDbManager.delete(context, Telephony.Sms.CONTENT_URI, "thread_id = ? AND _id > ?",
                    new String[]{String.valueOf(newThreadId), String.valueOf(smsMax)}, toSim);
            SmsMmsDbManager.delete(context, Telephony.Mms.CONTENT_URI, "thread_id = ? AND _id > ?",
                    new String[]{String.valueOf(newThreadId), String.valueOf(mmsMax)}, toSim);
            return false;
        } finally {
            smsCursor.close();
            mmsCursor.close();
        }
    }

    private static long getThreadIdForRecipients(Context context, long id, int fromSim, int toSim) {
        Cursor cr = null;
        try {
            cr = SmsMmsDbManager.query(context, Telephony.Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build(), new String[]{"recipient_ids"}, "_id = " + id, null, null, fromSim);
            if (cr == null || !cr.moveToFirst()) {
                return -1;
            }
            String recipientIds = cr.getString(0);
            HashSet<String> newAddresses = new HashSet<>();
            for (AddressParser.ParsedAddress parsed : AddressParser.getInstance(fromSim).parse(recipientIds)) {
                if (!(parsed == null || TextUtils.isEmpty(parsed.address))) {
                    newAddresses.add(parsed.address);
                }
            }
            return Conversation.getOrCreateThreadId(context, newAddresses, toSim);
        } catch (Exception e) {
            return -1;
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Copies each SMS row into newThreadId in store toSim. The source _id and thread_id are not
     * copied, so the provider assigns new ids. Cancellation is checked before each row; it stops
     * the loop, and like a failed insert or an exception it makes the method return false. Rows
     * inserted before the stop stay in place for deleteThread to remove.
     */
    private static boolean copySmsRows(Context context, Cursor smsCursor, long id, long newThreadId, int fromSim, int toSim, ProgressCallback callback) {
        boolean error = false;
        try {
            if (smsCursor.moveToFirst()) {
                do {
                    if (callback.isCancelled()) {
                        error = true;
                        break;
                    }
                    ContentValues values = new ContentValues();
                    String address = smsCursor.getString(smsCursor.getColumnIndex("address"));
                    values.put("address", address);
                    values.put("date", Long.valueOf(smsCursor.getLong(smsCursor.getColumnIndex("date"))));
                    values.put("read", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("read"))));
                    values.put("status", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("status"))));
                    values.put("type", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("type"))));
                    values.put("body", smsCursor.getString(smsCursor.getColumnIndex("body")));
                    if (Build.VERSION.SDK_INT >= 5) {
                        values.put("locked", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("locked"))));
                    }
                    // When no target thread was given, the thread for this row's address is used.
                    // Once set, that thread id is reused for every later row.
                    if (newThreadId <= 0) {
                        newThreadId = Conversation.getOrCreateThreadId(context, address, toSim);
                    }
                    values.put("thread_id", Long.valueOf(newThreadId));
                    // The per-message SIM value is copied when the detector names a column. If
                    // reading it throws, the error is printed and the row is inserted without that
                    // column.
                    if (DetectorFactory.isModelInitialized()) {
                        String simKey = DetectorFactory.getCachedDualSim().getSimIdColumn();
                        if (simKey != null) {
                            try {
                                values.put(simKey, Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex(simKey))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    Uri newMsgUri = SmsMmsDbManager.insert(context, Telephony.Sms.CONTENT_URI, values, toSim);
                    if (newMsgUri == null) {
                        // Retry without the SIM column
                        values = new ContentValues();
                        address = smsCursor.getString(smsCursor.getColumnIndex("address"));
                        values.put("address", address);
                        values.put("date", Long.valueOf(smsCursor.getLong(smsCursor.getColumnIndex("date"))));
                        values.put("read", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("read"))));
                        values.put("status", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("status"))));
                        values.put("type", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("type"))));
                        values.put("body", smsCursor.getString(smsCursor.getColumnIndex("body")));
                        if (Build.VERSION.SDK_INT >= 5) {
                            values.put("locked", Integer.valueOf(smsCursor.getInt(smsCursor.getColumnIndex("locked"))));
                        }
                        if (newThreadId <= 0) {
                            newThreadId = Conversation.getOrCreateThreadId(context, address, toSim);
                        }
                        values.put("thread_id", Long.valueOf(newThreadId));
                        newMsgUri = SmsMmsDbManager.insert(context, Telephony.Sms.CONTENT_URI, values, toSim);
                    }
                    // A second failed insert ends the copy as failed.
                    if (newMsgUri == null) {
                        error = true;
                        break;
                    }
                    // The callback advances only after a row has been inserted.
                    callback.advance();
                } while (smsCursor.moveToNext());
            }
        } catch (Exception e2) {
            Log.e("SmsMmsDbUtils", Log.getStackTraceString(e2));
            error = true;
        }
        return !error;
    }

    /**
     * Copies each MMS message into newThreadId, in the target box that matches msg_box: 1
     * inbox, 2 sent, 3 drafts, 4 outbox. A failed copy or cancellation returns false.
     */
    private static boolean copyMmsRows(Context context, Cursor mmsCursor, long id, long newThreadId, int fromSim, int toSim, ProgressCallback callback) {
        boolean error = false;
        try {
            if (mmsCursor.moveToFirst()) {
                do {
                    if (callback.isCancelled()) {
                        error = true;
                        break;
                    }
                    // Column 0 is _id and column 1 is msg_box, as in the projection used by
                    // deleteThread.
                    int box = mmsCursor.getInt(1);
                    Uri boxUri;
                    if (box == 3) {
                        boxUri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, "drafts");
                    } else if (box == 1) {
                        boxUri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, "inbox");
                    } else if (box == 4) {
                        boxUri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, "outbox");
                    } else if (box == 2) {
                        boxUri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, "sent");
                    } else {
                        Log.e("SmsMmsDbUtils", "Unknown mms box");
                        // Runs even when the row is skipped, the same as after a copied row.
                        PduCache.getInstance().purgeAll();
                        callback.advance();
                        // An unknown box on the last row ends the copy as failed
                        if (!mmsCursor.isLast()) {
                            // In a do-while loop, continue still evaluates moveToNext, so the copy
                            // goes on with the next row.
                            continue;
                        }
                        return false;
                    }
                    // The message is read through its public MMS uri, built from the row's _id. An
                    // IOException from copyMms is caught below and also counts as a failure.
                    if (copyMms(context, ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, mmsCursor.getLong(0)), fromSim, boxUri, toSim, newThreadId) == null) {
                        error = true;
                        break;
                    }
                    PduCache.getInstance().purgeAll();
                    callback.advance();
                } while (mmsCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("SmsMmsDbUtils", Log.getStackTraceString(e));
            error = true;
        }
        return !error;
    }

    /**
     * Looks up, or creates, the thread for address in store sim. It then moves the rows in uri
     * that have that address and that thread into threadId, and returns the number of rows
     * updated. It returns 0 when the thread lookup throws, the query returns null or no row
     * matches. For example, address rows sitting in thread 12 are moved to thread 30, and the
     * count of moved rows is returned.
     */
    public static int moveAddressToThread(Context context, Uri uri, String address, long threadId, int sim) {
        Uri newUri = null;
        long newThreadId;
        try {
            newThreadId = Conversation.getOrCreateThreadId(context, address, sim);
        } catch (Exception e2) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("thread_id", Long.valueOf(threadId));
        String where = "address = ? and thread_id = ?";
        String[] args = new String[]{address, Long.toString(newThreadId)};
        // The same where clause and arguments are used first to check that a matching row exists
        // and then for the update.
        Cursor cursor = SmsMmsDbManager.query(context, uri, null, where, args, null, sim);
        if (cursor == null) {
            return 0;
        }
        if (cursor.moveToFirst()) {
            cursor.close();
            int i = SmsMmsDbManager.update(context, uri, values, where, args, sim);
            // Insert a temporary message into the old thread and delete it again
            values = new ContentValues();
            values.put("thread_id", Long.valueOf(newThreadId));
            values.put("address", "123456");
            values.put("type", "1");
            values.put("read", "1");
            values.put("body", "Temp Message, delete it please");
            values.put("date", Long.valueOf(System.currentTimeMillis()));
            try {
                newUri = SmsMmsDbManager.insert(context, Uri.parse("content://sms"), values, sim);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The temporary row is deleted only if the insert returned a uri.
            if (newUri != null) {
                SmsMmsDbManager.delete(context, newUri, null, null, sim);
            }
            return i;
        }
        cursor.close();
        return 0;
    }

    /**
     * Copies the MMS from (a public uri) of store fromSim into the box toBox of store toSim, in
     * thread threadId: its pdu row, its addresses and its parts with their data. Returns the
     * copy's uri, or null when the message is not there or not stored.
     */
    public static Uri copyMms(Context context, Uri from, int fromSim, Uri toBox, int toSim, long threadId) throws IOException {
        ContentValues values = row(SmsMmsDbManager.query(context, from, null, null, null, null, fromSim), 0);
        if (values == null) {
            return null;
        }
        // Without _id, the provider assigns a new id. Without msg_box, the box comes from toBox,
        // and thread_id is replaced with the target thread.
        values.remove("_id");
        values.remove("msg_box");
        values.put("thread_id", threadId);
        Uri to = SmsMmsDbManager.insert(context, toBox, values, toSim);
        if (to == null) {
            return null;
        }
        // Addresses live under /addr and parts under /part of each message's uri, so the source
        // and target bases are built from the two message ids.
        String source = "content://mms/" + ContentUris.parseId(from);
        String target = "content://mms/" + ContentUris.parseId(to);
        Cursor addr = SmsMmsDbManager.query(context, Uri.parse(source + "/addr"), null, null, null, null, fromSim);
        // row returns null past the end and closes the cursor, which ends the loop; a null cursor
        // means no rows. msg_id is removed so each address is tied to the new message through the
        // target uri.
        for (int i = 0; (values = row(addr, i)) != null; i++) {
            values.remove("_id");
            values.remove("msg_id");
            SmsMmsDbManager.insert(context, Uri.parse(target + "/addr"), values, toSim);
        }
        // Parts are read in _id order, so they are inserted into the copy in their original order.
        Cursor parts = SmsMmsDbManager.query(context, Uri.parse(source + "/part"), null, null, null, "_id", fromSim);
        for (int i = 0; (values = row(parts, i)) != null; i++) {
            // The source part uri is built before _id is removed, because it is needed later to
            // read the part's data.
            Uri part = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, "part/" + values.getAsString("_id"));
            // a text part keeps its text in the row, a media part its data in the part's file
            boolean hasData = values.getAsString("_data") != null && values.getAsString("text") == null;
            values.remove("_id");
            values.remove("mid");
            values.remove("_data");
            Uri copy = SmsMmsDbManager.insert(context, Uri.parse(target + "/part"), values, toSim);
            // The data stream is copied only when the part row was inserted and the part carries
            // file data.
            if (copy != null && hasData) {
                InputStream in = SmsMmsDbManager.openInput(context, part, fromSim);
                OutputStream out = SmsMmsDbManager.openOutput(context, Uri.withAppendedPath(
                        Telephony.Mms.CONTENT_URI, "part/" + ContentUris.parseId(copy)), toSim);
                try {
                    // Reads in chunks of up to 8192 bytes until read returns 0 or -1. For example,
                    // 20000 bytes are written as 8192, 8192 and 3616.
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
        }
        // The results of the address and part inserts are not checked, so the returned uri only
        // shows that the pdu row was inserted.
        return to;
    }

    /** Highest _id in the thread, 0 when it has no rows, Long.MAX_VALUE when the query fails. */
    private static long maxId(Context context, Uri uri, long threadId, int sim) {
        // Sorting by _id DESC puts the highest id first.
        Cursor c = SmsMmsDbManager.query(context, uri, new String[]{"_id"}, "thread_id = ?",
                new String[]{String.valueOf(threadId)}, "_id DESC", sim);
        if (c == null) {
            // Long.MAX_VALUE makes the rollback's "_id > ?" condition match no rows, so nothing is
            // deleted when the maximum is unknown.
            return Long.MAX_VALUE;
        }
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Row i of the cursor as values, or null past its end (the cursor is closed then). */
    private static ContentValues row(Cursor cursor, int i) {
        if (cursor == null) {
            return null;
        }
        // moveToPosition reuses the same cursor for each index, so callers read rows by rising i
        // until null is returned.
        if (!cursor.moveToPosition(i)) {
            cursor.close();
            return null;
        }
        ContentValues values = new ContentValues();
        // Every column of the current row is copied into the values.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return values;
    }

    /**
     * deleteThread sets the total once per thread to its message count. copySmsRows and
     * copyMmsRows advance once per message and poll isCancelled before each one. processThreads
     * reports the 1-based thread position and calls onFinished after a failure that is not a
     * cancellation.
     */
    public interface ProgressCallback {
        void advance();

        boolean isCancelled();

        void onFinished();

        void setTotal(int i);

        void updateProgress(int i, int i2);
    }
}
