/*
 * Stand-in for android.telephony.MSimSmsManager, the per-slot SMS sender of a Qualcomm multi-SIM
 * ROM (not in the Android SDK). A text sent on a slot goes out through the platform SmsManager of
 * that slot's subscription (slot 0 is subscription 1, slot 1 is subscription 2).
 */
package android.telephony;

import android.app.PendingIntent;

import java.util.ArrayList;

public class MSimSmsManager {
    private static final MSimSmsManager DEFAULT = new MSimSmsManager();

    public static MSimSmsManager getDefault() {
        return DEFAULT;
    }

    public void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents, int slot) {
        SmsManager.getSmsManagerForSubscriptionId(slot + 1)
                .sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
    }
}
