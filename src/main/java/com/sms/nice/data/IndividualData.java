package com.sms.nice.data;

import java.io.Serializable;

/**
 * One contact's thread settings, handed to the per-contact settings screen as extra "data".
 */
public class IndividualData implements Serializable {
    /**
     * Every field travels in the extra's serialised form, so any field added must be Serializable.
     */
    private String name;
    private String address;
    /**
     * No constructor fills any field: unset values are null, 0 or false.
     */
    private long threadId;
    private boolean existsInContacts;
    private int contactId;
    private int mode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getThreadId() {
        return threadId;
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public boolean existsInContacts() {
        return existsInContacts;
    }

    public void setExistsInContacts(boolean existsInContacts) {
        this.existsInContacts = existsInContacts;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
