package com.sms.nice.smspopup.util;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.privatebox.PrivateBoxChecker;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.util.MmsAddressUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loading what the popup shows: the message parts of a received-SMS intent, the newest unread
 * message of a store, and a contact's photo; and the intent that answers a sender.
 */
public class ContactPhotoLoader {

    /** The parts in the "pdus" extra of a received-SMS intent (before KitKat's own helper). */
    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if (pdus == null) {
            return null;
        }
        String format = intent.getStringExtra("format");
        SmsMessage[] messages = new SmsMessage[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            byte[] pdu = (byte[]) pdus[i];
            messages[i] = format != null ? SmsMessage.createFromPdu(pdu, format)
                    : SmsMessage.createFromPdu(pdu);
        }
        return messages;
    }

    /**
     * The newest unread inbox message, SMS or MMS, of the store (0 public, 1 private), or null
     * when there is none.
     */
    public static PopupMessage loadLatestMessage(Context context, int box) {
        Bundle sms = null;
        long smsDate = -1;
        Cursor c = SmsMmsDbManager.query(context, Telephony.Sms.Inbox.CONTENT_URI,
                new String[] { "_id", "thread_id", "address", "body", "date" }, "read = 0", null,
                "date DESC", box);
        if (c != null) {
            if (c.moveToFirst()) {
                sms = new Bundle();
                sms.putLong(PopupMessage.EXTRAS_MESSAGE_ID, c.getLong(0));
                sms.putLong(PopupMessage.EXTRAS_THREAD_ID, c.getLong(1));
                sms.putString(PopupMessage.EXTRAS_FROM_ADDRESS, c.getString(2));
                sms.putString(PopupMessage.EXTRAS_MESSAGE_BODY, c.getString(3));
                smsDate = c.getLong(4);
                sms.putLong(PopupMessage.EXTRAS_TIMESTAMP, smsDate);
            }
            c.close();
        }
        Bundle mms = null;
        c = SmsMmsDbManager.query(context, Telephony.Mms.Inbox.CONTENT_URI,
                new String[] { "_id", "thread_id", "sub", "date" }, "read = 0", null, "date DESC", box);
        if (c != null) {
            // MMS dates are in seconds
            if (c.moveToFirst() && c.getLong(3) * 1000 > smsDate) {
                long id = c.getLong(0);
                mms = new Bundle();
                mms.putInt(PopupMessage.EXTRAS_MESSAGE_TYPE, PopupMessage.MESSAGE_TYPE_MMS);
                mms.putLong(PopupMessage.EXTRAS_MESSAGE_ID, id);
                mms.putLong(PopupMessage.EXTRAS_THREAD_ID, c.getLong(1));
                mms.putLong(PopupMessage.EXTRAS_TIMESTAMP, c.getLong(3) * 1000);
                String text = loadMmsText(context, id, box);
                mms.putString(PopupMessage.EXTRAS_MESSAGE_BODY, text != null ? text
                        : (c.getString(2) != null ? c.getString(2) : ""));
                mms.putString(PopupMessage.EXTRAS_FROM_ADDRESS, MmsAddressUtils.getAddress(context,
                        ContentUris.withAppendedId(Telephony.Mms.CONTENT_URI, id)));
            }
            c.close();
        }
        Bundle found = mms != null ? mms : sms;
        if (found == null) {
            return null;
        }
        found.putBoolean(PopupMessage.EXTRAS_PRIVATE, box == 1);
        PopupMessage message = new PopupMessage(context, found);
        message.prepare();
        return message;
    }

    private static String loadMmsText(Context context, long id, int box) {
        Cursor c = SmsMmsDbManager.query(context, Uri.parse("content://mms/part"),
                new String[] { "text" }, "mid = ? AND ct = ?",
                new String[] { String.valueOf(id), "text/plain" }, null, box);
        String text = null;
        if (c != null) {
            if (c.moveToFirst()) {
                text = c.getString(0);
            }
            c.close();
        }
        return text;
    }

    /**
     * Opens this app's compose screen for the number (smsto:number), in the store its thread
     * lives in: the private store for a private-box number, else the device store, whatever the
     * source (the caller's store).
     */
    public static Intent createReplyIntent(Context context, String address, int source) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("smsto", address, null));
        intent.setClass(context, ComposeMessageActivity.class);
        intent.putExtra(ComposeMessageActivity.EXTRA_SIM, PrivateBoxChecker.isPrivateNumber(address) ? 1 : 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /** The contact's photo, or null when the contact has none. */
    public static Bitmap loadContactPhoto(Context context, Uri contactUri) {
        if (contactUri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), contactUri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (RuntimeException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
    }
}
