package com.sms.nice.sim;

import android.content.Context;
import android.telephony.SmsMessage;

import java.util.ArrayList;

/**
 * The per-device dual-SIM helper: the SIM column of the SMS tables, the slot an incoming message
 * came on, the slot map, per-slot state and operator, and a send through a chosen slot.
 */
public interface SimInfo {
    /** Column of the SMS/MMS tables holding the SIM of a message. */
    String getSimIdColumn();

    /** Slot (SIM id) the message came in on. */
    int getSimSlotOfMessage(SmsMessage message);

    /** Second column some devices use for the same purpose; may be null. */
    String getSubIdColumn();

    /** Maps a slot (0, 1) to the value this device stores for it. */
    int toSimIndex(Context context, int slot);

    /**
     * Sends the parts through the given slot rather than the default SIM.
     */
    int sendMultipartMessage(int slot, String destinationAddress, String scAddress, ArrayList<?> parts,
            ArrayList<?> sentIntents, ArrayList<?> deliveryIntents);

    /**
     * Slots are numbered 0 and 1, as in toSimIndex.
     */
    boolean isSimSlotUsable(int slot);

    /**
     * The operator of the SIM in the given slot, 0 or 1.
     */
    String getSimOperatorName(int slot);
}
