package com.sms.nice.smspopup.receiver;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.SmsMessage;

import com.sms.nice.blocker.BlockerDatabase;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.privatebox.PrivateBoxChecker;
import com.sms.nice.smspopup.services.SmsReceiverService;
import com.sms.nice.util.MessageUtils;

/**
 * Receives SMS from the radio. As the default SMS app (SMS_DELIVER) it stores the message: in
 * the private store for a private-box contact, with the blocker for a blocked sender, else in
 * the inbox; then SmsReceiverService, holding a wake lock until completeWakefulIntent, decides
 * popup, notification and reminders. SMS_RECEIVED goes to the service only while another app is
 * the default one and stores it.
 */
public class SmsReceiver extends WakefulBroadcastReceiver {

    public static final String EXTRA_PRIVATE_OR_BLOCK = "com.sms.nice.IS_PRIVATE_BOX_OR_BLOCK";
    /**
     * These values travel in EXTRA_PRIVATE_OR_BLOCK to SmsReceiverService.
     */
    public static final int NORMAL = 0x00010000;
    public static final int PRIVATE_BOX = 0x00010001;
    public static final int BLOCK = 0x00010004;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean deliver = Telephony.Sms.Intents.SMS_DELIVER_ACTION.equals(action);
        // SMS_DELIVER is always handled. SMS_RECEIVED is handled only when another app is the
        // default, because the default app gets both broadcasts for one message and would handle
        // it twice.
        if (!deliver && !(Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(action)
                && !context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context)))) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0 || messages[0] == null) {
            return;
        }
        String address = messages[0].getDisplayOriginatingAddress();
        int kind = NORMAL;
        // The private box is checked first, so a private contact whose message the blocker would
        // catch still counts as private. The blocker may get a null address.
        if (address != null && PrivateBoxChecker.isPrivateContact(address)) {
            kind = PRIVATE_BOX;
        } else if (BlockerDatabase.isBlocked(address, MessageUtils.getFullMessageBody(messages))) {
            kind = BLOCK;
        }
        int errorCode = intent.getIntExtra("errorCode", 0);
        // Store index: 1 is the private box, 0 is the device's store.
        int box = kind == PRIVATE_BOX ? 1 : 0;
        if (deliver) {
            int simId = -1;
            // Without a detector, the slot stays -1 (unknown).
            if (DetectorFactory.getDetector(context.getApplicationContext()) != null) {
                simId = DetectorFactory.getDetector(context.getApplicationContext()).getSimSlotOfMessage(messages[0]);
            }
            MessageUtils.storeIncomingMessage(context, messages, errorCode, box, false, simId, null);
        }

        // The copy keeps the PDUs and other extras. The action becomes SMS_RECEIVED so the service
        // handles both broadcasts the same way.
        Intent service = new Intent(intent);
        service.setClass(context, SmsReceiverService.class);
        service.setAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        service.putExtra("result", getResultCode());
        service.putExtra(EXTRA_PRIVATE_OR_BLOCK, kind);
        service.putExtra("errorCode", errorCode);
        service.putExtra("dbSrc", box);
        // The wake lock taken here is held until the service calls completeWakefulIntent.
        startWakefulService(context, service);
    }
}
