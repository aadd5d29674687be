package com.sms.nice.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.sms.nice.MmsApp;
import com.sms.nice.data.SmsMmsDbManager;

import java.util.HashSet;

/**
 * Which threads hold a draft, per store (0 the device's, 1 the private box). Read from the store's
 * draft box on first use, then kept as threads change; listeners hear of every change.
 */
public class ConversationStateManager {
    private static final Uri DRAFT_URI = Uri.parse("content://sms/draft");
    private static final ConversationStateManager[] instances = new ConversationStateManager[2];

    private final int slot;
    private final HashSet<Long> draftThreads = new HashSet<Long>();
    private final HashSet<ConversationStateListener> listeners = new HashSet<ConversationStateListener>();
    private boolean loaded;
    private boolean savingDraft;

    public interface ConversationStateListener {
        void onDraftChanged(long threadId, boolean hasDraft);
    }

    private ConversationStateManager(int slot) {
        this.slot = slot;
    }

    public static synchronized ConversationStateManager getInstance(int slot) {
        int index = slot == 1 ? 1 : 0;
        if (instances[index] == null) {
            instances[index] = new ConversationStateManager(index);
        }
        return instances[index];
    }

    private synchronized void load() {
        if (loaded) {
            return;
        }
        Context context = MmsApp.getContext();
        if (context == null) {
            return;
        }
        loaded = true;
        Cursor cursor = SmsMmsDbManager.query(context, DRAFT_URI, new String[]{"thread_id"}, null, null, null, slot);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    draftThreads.add(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
    }

    public synchronized boolean isSavingDraft() {
        return savingDraft;
    }

    public synchronized void setSavingDraft(boolean savingDraft) {
        this.savingDraft = savingDraft;
    }

    public synchronized boolean hasDraft(long threadId) {
        load();
        return draftThreads.contains(threadId);
    }

    public boolean getState(long threadId) {
        return hasDraft(threadId);
    }

    public void setState(long threadId, boolean hasDraft) {
        boolean changed;
        HashSet<ConversationStateListener> copy;
        synchronized (this) {
            load();
            changed = hasDraft ? draftThreads.add(threadId) : draftThreads.remove(threadId);
            copy = new HashSet<ConversationStateListener>(listeners);
        }
        if (changed) {
            for (ConversationStateListener listener : copy) {
                listener.onDraftChanged(threadId, hasDraft);
            }
        }
    }

    public synchronized void addListener(ConversationStateListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(ConversationStateListener listener) {
        listeners.remove(listener);
    }

    /** Forgets every draft mark; the next read loads the draft box again. */
    public synchronized void clear() {
        draftThreads.clear();
        loaded = false;
    }
}
