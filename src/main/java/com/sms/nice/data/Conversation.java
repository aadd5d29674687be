package com.sms.nice.data;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.sms.nice.MmsApp;
import com.sms.nice.util.DeleteCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One thread of a store (slot 0 the device's, 1 the private box), read from
 * content://mms-sms/conversations, with its recipients. Loaded threads are cached per slot.
 */
public class Conversation {
    /** All threads, as rows of the threads table. */
    public static final Uri CONTENT_URI = Telephony.Threads.CONTENT_URI.buildUpon()
            .appendQueryParameter("simple", "true").build();

    public static final String[] PROJECTION = {"_id", "date", "message_count", "recipient_ids",
            "snippet", "snippet_cs", "read", "error", "has_attachment"};

    private static final Uri THREAD_ID_URI = Uri.parse("content://mms-sms/threadID");
    private static final Uri LOCKED_URI = Uri.parse("content://mms-sms/locked");

    @SuppressWarnings("unchecked")
    private static final Map<Long, Conversation>[] caches = new Map[]{
            Collections.synchronizedMap(new HashMap<Long, Conversation>()),
            Collections.synchronizedMap(new HashMap<Long, Conversation>())};
    private static volatile boolean cacheValid;

    private final long threadId;
    private final int slot;
    private long date;
    private String snippet;
    private int messageCount;
    private boolean unread;
    private boolean hasError;
    private boolean hasAttachment;
    private boolean checked;
    private RecipientList recipients = new RecipientList();

    private Conversation(long threadId, int slot) {
        this.threadId = threadId;
        this.slot = slot;
    }

    /** The loaded threads of a slot's store, by thread id. */
    public static Map<Long, Conversation> getCache(int slot) {
        return caches[slot == 1 ? 1 : 0];
    }

    public static Conversation get(Context context, long threadId, boolean allowQuery) {
        return get(context, threadId, 0, allowQuery);
    }

    /**
     * The cached thread, else the thread read from the store; null when the store has no such
     * thread. With allowQuery the recipients' contacts are looked up at once.
     */
    public static Conversation get(Context context, long threadId, int slot, boolean allowQuery) {
        if (threadId <= 0) {
            return null;
        }
        Map<Long, Conversation> cache = getCache(slot);
        synchronized (cache) {
            Conversation conversation = cache.get(threadId);
            if (conversation != null) {
                return conversation;
            }
        }
        Conversation conversation = new Conversation(threadId, slot);
        if (!conversation.load(context, allowQuery)) {
            return null;
        }
        synchronized (cache) {
            cache.put(threadId, conversation);
        }
        return conversation;
    }

    public static Conversation fromCursor(Context context, Cursor cursor) {
        return fromCursor(context, cursor, false);
    }

    /** The thread of the cursor's current row (a row of CONTENT_URI), cached for slot 0. */
    public static Conversation fromCursor(Context context, Cursor cursor, boolean allowQuery) {
        if (cursor == null || cursor.isClosed() || cursor.isBeforeFirst() || cursor.isAfterLast()) {
            return null;
        }
        long threadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        Map<Long, Conversation> cache = getCache(0);
        Conversation conversation;
        synchronized (cache) {
            conversation = cache.get(threadId);
            if (conversation == null) {
                conversation = new Conversation(threadId, 0);
                cache.put(threadId, conversation);
            }
        }
        conversation.fillFromCursor(cursor, allowQuery);
        return conversation;
    }

    private boolean load(Context context, boolean allowQuery) {
        Cursor cursor = SmsMmsDbManager.query(context, CONTENT_URI, PROJECTION, "_id=?",
                new String[]{String.valueOf(threadId)}, null, slot);
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            fillFromCursor(cursor, allowQuery);
            return true;
        } finally {
            cursor.close();
        }
    }

    private synchronized void fillFromCursor(Cursor cursor, boolean allowQuery) {
        date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
        snippet = cursor.getString(cursor.getColumnIndexOrThrow("snippet"));
        messageCount = cursor.getInt(cursor.getColumnIndexOrThrow("message_count"));
        unread = cursor.getInt(cursor.getColumnIndexOrThrow("read")) == 0;
        int errorIndex = cursor.getColumnIndex("error");
        hasError = errorIndex >= 0 && cursor.getInt(errorIndex) != 0;
        int attachmentIndex = cursor.getColumnIndex("has_attachment");
        hasAttachment = attachmentIndex >= 0 && cursor.getInt(attachmentIndex) == 1;
        RecipientList list = new RecipientList();
        List<AddressParser.ParsedAddress> parsed = AddressParser.getInstance(slot)
                .parse(cursor.getString(cursor.getColumnIndexOrThrow("recipient_ids")));
        for (AddressParser.ParsedAddress address : parsed) {
            if (address != null && !TextUtils.isEmpty(address.address)) {
                list.add(Recipient.get(address.address, allowQuery));
            }
        }
        recipients = list;
    }

    /** Reads the thread's row again. */
    public void refresh() {
        load(MmsApp.getContext(), false);
    }

    public static long getOrCreateThreadId(Context context, String address, int slot) {
        Set<String> addresses = new HashSet<String>();
        addresses.add(address);
        return getOrCreateThreadId(context, addresses, slot);
    }

    /** The thread of exactly these recipients in the slot's store, created when there is none. */
    public static long getOrCreateThreadId(Context context, Set<String> addresses, int slot) {
        Uri.Builder builder = THREAD_ID_URI.buildUpon();
        for (String address : addresses) {
            builder.appendQueryParameter("recipient", address);
        }
        Cursor cursor = SmsMmsDbManager.query(context, builder.build(), new String[]{"_id"}, null, null, null, slot);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
    }

    /** Loads every thread of the slot's store into the cache. */
    public static void init(Context context, int slot) {
        Cursor cursor = SmsMmsDbManager.query(context, CONTENT_URI, PROJECTION, null, null, null, slot);
        HashMap<Long, Conversation> loaded = new HashMap<Long, Conversation>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Conversation conversation = new Conversation(cursor.getLong(0), slot);
                    conversation.fillFromCursor(cursor, false);
                    loaded.put(conversation.threadId, conversation);
                }
            } finally {
                cursor.close();
            }
        }
        Map<Long, Conversation> cache = getCache(slot);
        synchronized (cache) {
            cache.clear();
            cache.putAll(loaded);
        }
        cacheValid = true;
    }

    public static void clearCache(Context context, int slot) {
        Map<Long, Conversation> cache = getCache(slot);
        synchronized (cache) {
            cache.clear();
        }
        cacheValid = false;
    }

    public static boolean isCacheValid() {
        return cacheValid;
    }

    /** Marks every message of the slot's store as seen (notified), leaving read as it is. */
    public static void markAllConversationsAsSeen(Context context, int slot) {
        ContentValues values = new ContentValues(1);
        values.put("seen", 1);
        SmsMmsDbManager.update(context, Telephony.Sms.CONTENT_URI, values, "seen=0", null, slot);
        SmsMmsDbManager.update(context, Telephony.Mms.CONTENT_URI, values, "seen=0", null, slot);
    }

    /** The thread has changed (a message came in or went out): the next get reads it again. */
    public static void touch(long threadId) {
        for (Map<Long, Conversation> cache : caches) {
            synchronized (cache) {
                cache.remove(threadId);
            }
        }
    }

    /** Queries all threads of the handler's store, newest first. */
    public static void startQuery(DeleteCallback handler, int token) {
        handler.cancelOperation(token);
        handler.startQuery(token, null, CONTENT_URI, PROJECTION, null, null, "date DESC");
    }

    /** Queries the locked messages of these threads (null: of all threads); the cookie is threadIds. */
    public static void startQueryHaveLockedMessages(DeleteCallback handler, Collection<Long> threadIds, int token) {
        handler.cancelOperation(token);
        String selection = null;
        String[] args = null;
        if (threadIds != null) {
            StringBuilder where = new StringBuilder("thread_id IN (");
            args = new String[threadIds.size()];
            int i = 0;
            for (Long id : threadIds) {
                where.append(i == 0 ? "?" : ",?");
                args[i++] = String.valueOf(id);
            }
            selection = where.append(")").toString();
        }
        handler.startQuery(token, threadIds, LOCKED_URI, new String[]{"_id"}, selection, args, null);
    }

    /** Deletes each thread's messages (locked ones only with deleteLocked); the cookie is the thread id. */
    public static void startDelete(DeleteCallback handler, int token, boolean deleteLocked, Collection<Long> threadIds) {
        String selection = deleteLocked ? null : "locked=0";
        for (long threadId : threadIds) {
            handler.startDelete(token, threadId, ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId),
                    selection, null);
        }
    }

    /** Deletes the messages of all threads (locked ones only with deleteLocked); the cookie is null. */
    public static void startDeleteAll(DeleteCallback handler, int token, boolean deleteLocked) {
        handler.cancelOperation(token);
        handler.startDelete(token, null, Telephony.Threads.CONTENT_URI, deleteLocked ? null : "locked=0", null);
    }

    /** Removes the threads left without messages. */
    public static void startDeleteObsolete(DeleteCallback handler, int token) {
        handler.startDelete(token, null, Telephony.Threads.OBSOLETE_THREADS_URI, null, null);
    }

    public synchronized RecipientList getRecipients() {
        return recipients;
    }

    public long getThreadId() {
        return threadId;
    }

    /** The thread's messages in its store. */
    public Uri getUri() {
        return SmsMmsDbManager.resolveUri(ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, threadId), slot);
    }

    public synchronized long getDate() {
        return date;
    }

    public synchronized String getSnippet() {
        return snippet;
    }

    public synchronized int getMessageCount() {
        return messageCount;
    }

    public synchronized boolean hasUnreadMessages() {
        return unread;
    }

    public synchronized void setUnread(boolean unread) {
        this.unread = unread;
    }

    public synchronized boolean hasError() {
        return hasError;
    }

    public synchronized boolean hasAttachment() {
        return hasAttachment;
    }

    public synchronized boolean isChecked() {
        return checked;
    }

    public synchronized void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Thread lookups the list rows need without a context of their own. */
    public static final class ConversationHelper {
        private ConversationHelper() {
        }

        /** True when the device store's thread has more than one recipient. */
        public static boolean isGroupThread(int threadId) {
            Conversation conversation = get(MmsApp.getContext(), threadId, 0, false);
            return conversation != null && conversation.getRecipients().size() > 1;
        }

        /** Lets go of the cached threads (the list screen is gone). */
        public static void release() {
            clearCache(MmsApp.getContext(), 0);
            clearCache(MmsApp.getContext(), 1);
        }
    }

    /** The handler the thread list passes to the start* calls; its subId is the store's slot. */
    public abstract static class ConversationQueryHandler extends DeleteCallback {
        public ConversationQueryHandler(int subId) {
            super(subId);
        }

        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            if (cookie instanceof Long) {
                touch((Long) cookie);
            } else {
                clearCache(null, getSubId());
            }
        }
    }
}
