package com.sms.nice.smspopup.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.sms.nice.R;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.privatebox.PrivateBoxChecker;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.transaction.SmsReceiver;

/**
 * Work the popup hands off. ACTION_QUICKREPLY (started wakefully by QuickReplyActivity with the
 * message's bundle, the reply in EXTRAS_QUICKREPLY and the SIM slot in EXTRAS_SLOT_ID, -1 for
 * none): the reply is queued in the sender's thread of the store the number is in now (the private
 * box's, as Reply opens it, or the device's) and handed to
 * transaction.SmsReceiver to send (MessageUtils.sendMessageBySim for a chosen slot; with "Split long
 * messages" on, its parts as separate SMS), and the message replied to is marked read.
 */
public class SmsPopupUtilsService extends IntentService {

    public static final String ACTION_QUICKREPLY = "com.sms.nice.smspopup.ACTION_QUICKREPLY";
    public static final String EXTRAS_QUICKREPLY = "com.sms.nice.smspopup.EXTRAS_QUICKREPLY";
    public static final String EXTRAS_SLOT_ID = "com.sms.nice.smspopup.EXTRAS_SLOT_ID";

    public SmsPopupUtilsService() {
        super(SmsPopupUtilsService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if (ACTION_QUICKREPLY.equals(intent.getAction()) && intent.getExtras() != null) {
                quickReply(intent.getExtras());
            }
        } finally {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void quickReply(Bundle extras) {
        String reply = extras.getString(EXTRAS_QUICKREPLY);
        int slot = extras.getInt(EXTRAS_SLOT_ID, -1);
        PopupMessage message = new PopupMessage(getApplicationContext(), extras);
        message.prepare();
        if (TextUtils.isEmpty(reply) || TextUtils.isEmpty(message.getAddress())) {
            return;
        }
        int arrivedIn = extras.getBoolean(PopupMessage.EXTRAS_PRIVATE, false) ? 1 : 0;
        // the number may have moved into or out of the private box since the message arrived
        int store = PrivateBoxChecker.isPrivateNumber(message.getAddress()) ? 1 : 0;
        long threadId = message.getThreadId();
        if (threadId <= 0 || store != arrivedIn) {
            threadId = Conversation.getOrCreateThreadId(this, message.getAddress(), store);
        }
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("address", message.getAddress());
        values.put("body", reply);
        values.put("date", System.currentTimeMillis());
        values.put("read", 1);
        values.put("seen", 1);
        values.put("type", 6);
        if (slot >= 0) {
            values.put("sim_id", slot + 1);
        }
        SmsMmsDbManager.insert(this, Telephony.Sms.CONTENT_URI, values, store);
        sendBroadcast(new Intent(SmsReceiver.ACTION_SEND_MESSAGE, null, this, SmsReceiver.class)
                .putExtra("sim_id", slot).putExtra(SmsReceiver.EXTRA_SPLIT, PreferenceManager
                        .getDefaultSharedPreferences(this).getBoolean(getString(R.string.pref_split_message_key), false)));

        if (message.getMessageId() > 0) {
            ContentValues read = new ContentValues();
            read.put("read", 1);
            read.put("seen", 1);
            SmsMmsDbManager.update(this, Telephony.Sms.Inbox.CONTENT_URI, read, "_id = ?",
                    new String[] { String.valueOf(message.getMessageId()) }, arrivedIn);
        }
    }
}
