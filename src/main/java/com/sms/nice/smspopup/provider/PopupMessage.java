package com.sms.nice.smspopup.provider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.sms.nice.R;
import com.sms.nice.data.SmsMmsDbManager;

/**
 * One incoming message as the popup, the notification, the reminders and quick reply see it:
 * sender, contact, text, time, thread and store. It travels between them as a Bundle (toBundle and
 * the Bundle constructor).
 */
public class PopupMessage {

    public static final String EXTRAS_FROM_ADDRESS = "com.sms.nice.smspopup.EXTRAS_FROM_ADDRESS";
    public static final String EXTRAS_MESSAGE_BODY = "com.sms.nice.smspopup.EXTRAS_MESSAGE_BODY";
    public static final String EXTRAS_TIMESTAMP = "com.sms.nice.smspopup.EXTRAS_TIMESTAMP";
    public static final String EXTRAS_CONTACT_ID = "com.sms.nice.smspopup.EXTRAS_CONTACT_ID";
    public static final String EXTRAS_CONTACT_LOOKUP = "com.sms.nice.smspopup.EXTRAS_CONTACT_LOOKUP";
    public static final String EXTRAS_CONTACT_NAME = "com.sms.nice.smspopup.EXTRAS_CONTACT_NAME";
    public static final String EXTRAS_MESSAGE_TYPE = "com.sms.nice.smspopup.EXTRAS_MESSAGE_TYPE";
    public static final String EXTRAS_MESSAGE_CLASS = "com.sms.nice.smspopup.EXTRAS_MESSAGE_CLASS";
    public static final String EXTRAS_MESSAGE_ID = "com.sms.nice.smspopup.EXTRAS_MESSAGE_ID";
    public static final String EXTRAS_THREAD_ID = "com.sms.nice.smspopup.EXTRAS_THREAD_ID";
    public static final String EXTRAS_HIDDEN = "com.sms.nice.smspopup.EXTRAS_HIDDEN";
    public static final String EXTRAS_PRIVATE = "com.sms.nice.smspopup.EXTRAS_PRIVATE";
    public static final String EXTRAS_SIM_ID = "com.sms.nice.smspopup.EXTRAS_SIM_ID";
    public static final String EXTRAS_REPLY_TEXT = "com.sms.nice.smspopup.EXTRAS_REPLY_TEXT";
    public static final String EXTRAS_REMINDER_INTERVAL = "com.sms.nice.smspopup.EXTRAS_REMINDER_INTERVAL";
    public static final String EXTRAS_REMINDER_COUNT = "com.sms.nice.smspopup.EXTRAS_REMINDER_COUNT";

    public static final int MESSAGE_TYPE_SMS = 0;
    public static final int MESSAGE_TYPE_MMS = 1;

    private final Context context;
    private String address;
    private String messageBody;
    private long timestamp;
    private String contactId;
    private String contactLookupKey;
    private String contactName;
    private int messageType = MESSAGE_TYPE_SMS;
    private SmsMessage.MessageClass messageClass = SmsMessage.MessageClass.UNKNOWN;
    private long messageId;
    private long threadId;
    private boolean hidden;
    private boolean privateBox;
    private int simId = -1;
    private String replyText = "";
    private int reminderInterval;
    private int reminderCount;

    /**
     * Builds the message from the received parts. timestamp is the time of receipt; the
     * sender's own time from the message replaces it when there is one. messageUri is the stored
     * row, or null when the row is looked up in the inbox of the store (private or public).
     */
    public PopupMessage(Context context, SmsMessage[] messages, long timestamp, Uri messageUri,
            boolean isPrivate, int simId) {
        this.context = context;
        SmsMessage sms = messages[0];
        address = sms.getDisplayOriginatingAddress();
        if (address == null) {
            address = "";
        }
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : messages) {
            if (part != null && part.getDisplayMessageBody() != null) {
                body.append(part.getDisplayMessageBody());
            }
        }
        messageBody = body.toString();
        this.timestamp = sms.getTimestampMillis() > 0 ? sms.getTimestampMillis() : timestamp;
        messageClass = sms.getMessageClass();
        // A voicemail indication the network asks not to store is not shown either.
        hidden = sms.isMwiDontStore();
        privateBox = isPrivate;
        this.simId = simId;
        if (messageUri != null) {
            try {
                messageId = ContentUris.parseId(messageUri);
            } catch (RuntimeException e) {
                messageId = 0;
            }
            threadId = queryLong(messageUri, "thread_id", null, null);
        }
        prepare();
    }

    public PopupMessage(Context context, Bundle b) {
        this.context = context;
        address = b.getString(EXTRAS_FROM_ADDRESS, "");
        messageBody = b.getString(EXTRAS_MESSAGE_BODY, "");
        timestamp = b.getLong(EXTRAS_TIMESTAMP, System.currentTimeMillis());
        contactId = b.getString(EXTRAS_CONTACT_ID);
        contactLookupKey = b.getString(EXTRAS_CONTACT_LOOKUP);
        contactName = b.getString(EXTRAS_CONTACT_NAME);
        messageType = b.getInt(EXTRAS_MESSAGE_TYPE, MESSAGE_TYPE_SMS);
        String cls = b.getString(EXTRAS_MESSAGE_CLASS);
        if (cls != null) {
            messageClass = SmsMessage.MessageClass.valueOf(cls);
        }
        messageId = b.getLong(EXTRAS_MESSAGE_ID, 0);
        threadId = b.getLong(EXTRAS_THREAD_ID, 0);
        hidden = b.getBoolean(EXTRAS_HIDDEN, false);
        privateBox = b.getBoolean(EXTRAS_PRIVATE, false);
        simId = b.getInt(EXTRAS_SIM_ID, -1);
        replyText = b.getString(EXTRAS_REPLY_TEXT, "");
        reminderInterval = b.getInt(EXTRAS_REMINDER_INTERVAL, 0);
        reminderCount = b.getInt(EXTRAS_REMINDER_COUNT, 0);
    }

    /**
     * Fills in what is not known yet: the contact (id, lookup key, name) and the stored row (id
     * and thread) of the newest inbox message from this sender in the message's store.
     */
    public void prepare() {
        if (contactName == null) {
            lookupContact();
        }
        if (threadId <= 0 && !TextUtils.isEmpty(address)) {
            Uri inbox = messageType == MESSAGE_TYPE_MMS ? Telephony.Mms.Inbox.CONTENT_URI
                    : Telephony.Sms.Inbox.CONTENT_URI;
            Cursor c = null;
            try {
                c = SmsMmsDbManager.query(context, inbox, new String[] { "_id", "thread_id" },
                        messageType == MESSAGE_TYPE_MMS ? null : "address = ?",
                        messageType == MESSAGE_TYPE_MMS ? null : new String[] { address },
                        "date DESC", privateBox ? 1 : 0);
                if (c != null && c.moveToFirst()) {
                    if (messageId <= 0) {
                        messageId = c.getLong(0);
                    }
                    threadId = c.getLong(1);
                }
            } catch (RuntimeException e) {
                // no store to look in: the message stays without thread
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    private void lookupContact() {
        if (!TextUtils.isEmpty(address)) {
            Cursor c = null;
            try {
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(address));
                c = context.getContentResolver().query(uri, new String[] {
                        ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY,
                        ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
                if (c != null && c.moveToFirst()) {
                    contactId = c.getString(0);
                    contactLookupKey = c.getString(1);
                    contactName = c.getString(2);
                }
            } catch (RuntimeException e) {
                // no contacts to look in (or no permission): the number stands for the name
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        if (TextUtils.isEmpty(contactName)) {
            contactName = TextUtils.isEmpty(address)
                    ? context.getString(android.R.string.unknownName) : address;
        }
    }

    private long queryLong(Uri uri, String column, String selection, String[] args) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { column }, selection, args, null);
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        } catch (RuntimeException e) {
            // an unknown row has no thread yet
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;
    }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString(EXTRAS_FROM_ADDRESS, address);
        b.putString(EXTRAS_MESSAGE_BODY, messageBody);
        b.putLong(EXTRAS_TIMESTAMP, timestamp);
        b.putString(EXTRAS_CONTACT_ID, contactId);
        b.putString(EXTRAS_CONTACT_LOOKUP, contactLookupKey);
        b.putString(EXTRAS_CONTACT_NAME, contactName);
        b.putInt(EXTRAS_MESSAGE_TYPE, messageType);
        b.putString(EXTRAS_MESSAGE_CLASS, messageClass.name());
        b.putLong(EXTRAS_MESSAGE_ID, messageId);
        b.putLong(EXTRAS_THREAD_ID, threadId);
        b.putBoolean(EXTRAS_HIDDEN, hidden);
        b.putBoolean(EXTRAS_PRIVATE, privateBox);
        b.putInt(EXTRAS_SIM_ID, simId);
        b.putString(EXTRAS_REPLY_TEXT, replyText);
        b.putInt(EXTRAS_REMINDER_INTERVAL, reminderInterval);
        b.putInt(EXTRAS_REMINDER_COUNT, reminderCount);
        return b;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getAddress() {
        return address;
    }

    public String getContactName() {
        return contactName;
    }

    public String getMessageBody() {
        return messageBody;
    }

    /** The sender as the popup and the notification show it: a neutral line with "Hide the sender" on. */
    public String getShownName() {
        return privacyOn(context, R.string.pref_privacy_sender_key) ? context.getString(R.string.new_message) : contactName;
    }

    /** The text as the popup and the notification show it: a neutral line with "Hide message text" on. */
    public String getShownBody() {
        return privacyOn(context, R.string.pref_privacy_key) ? context.getString(R.string.new_message) : messageBody;
    }

    /** Whether the popup's privacy setting under this key (hide the sender, hide the text) is on. */
    public static boolean privacyOn(Context context, int key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(key), false);
    }

    /** The text as MessageUtils' same-popup check keys it. */
    public String getBody() {
        return messageBody;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public SmsMessage.MessageClass getMessageClass() {
        return messageClass;
    }

    public boolean isSms() {
        return messageType == MESSAGE_TYPE_SMS;
    }

    public boolean isHidden() {
        return hidden;
    }

    public long getThreadId() {
        return threadId;
    }

    public String getContactId() {
        return contactId;
    }

    public String getContactLookupKey() {
        return contactLookupKey;
    }

    public long getMessageId() {
        return messageId;
    }

    public int getSimId() {
        return simId;
    }

    public int getReminderInterval() {
        return reminderInterval;
    }

    public void setReminderInterval(int reminderInterval) {
        this.reminderInterval = reminderInterval;
    }

    public int getReminderCount() {
        return reminderCount;
    }

    public void setReminderCount(int reminderCount) {
        this.reminderCount = reminderCount;
    }
}
