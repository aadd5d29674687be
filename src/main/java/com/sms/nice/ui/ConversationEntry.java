/*
 * Mutable holder with two independent groups of fields: one for a single message (read flag, id,
 * address, timestamp, body, lock) and one for a thread row (thread id, unread flag, pin, date,
 * snippet, number). Getters and setters store and return values as given, with no checks, so unset
 * fields keep Java defaults of 0, false or null and callers must fill whichever group they later
 * read.
 */
package com.sms.nice.ui;

public class ConversationEntry {

    /**
     * read belongs to the message group and is separate from the thread-level unread field below;
     * setting one never changes the other.
     */
    private boolean read;
    private int messageId;
    private String address;
    /**
     * timestamp belongs to the message group and date to the thread group; the two are independent
     * and both start at 0.
     */
    private long timestamp;
    private String body;
    private boolean locked;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    // Thread-row fields: the home screen lists ConversationEntry items as its threads.
    private int threadId;
    private boolean unread;
    private boolean pinned;
    private long date;
    private String snippet;
    private String number;

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    /**
     * Returns the thread flag unread, not the message field read.
     */
    public boolean hasUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
