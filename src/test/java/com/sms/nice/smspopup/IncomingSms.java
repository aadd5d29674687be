package com.sms.nice.smspopup;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;

import com.sms.nice.smspopup.services.SmsReceiverService;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * What the radio hands the default SMS app: an SMS_DELIVER intent with one 3GPP SMS-DELIVER
 * PDU (no service centre, 7-bit text; plain ASCII letters, digits, space and . , ! ? only).
 */
public final class IncomingSms {

    /**
     * Holds only static helpers.
     */
    private IncomingSms() {
    }

    /**
     * "number:text;number:text" sent as the radio does: an SMS_DELIVER broadcast to the app's
     * receiver, then the service it starts is run to its end. Prints what the user is shown.
     */
    public static void receiveAll(Application app, String spec) {
        // The SMS receiver needs these permissions, or the broadcast is not delivered to it.
        shadowOf(app).grantPermissions(Manifest.permission.BROADCAST_SMS, Manifest.permission.READ_PHONE_STATE);
        for (String one : spec.split(";")) {
            int colon = one.indexOf(':');
            // Skips entries without a colon or with an empty number, including the empty piece
            // after a trailing ';'.
            if (colon <= 0) {
                continue;
            }
            app.sendBroadcast(deliver(one.substring(0, colon).trim(), one.substring(colon + 1)));
            // Idling the main looper lets the receiver run and start the service.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Every started service is taken off the queue; only SmsReceiverService starts are
            // run, the rest are dropped.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (SmsReceiverService.class.getName().equals(started.getComponent().getClassName())) {
                    SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class, started)
                            .create().startCommand(0, 1).get();
                    // The service works on its own looper, so that looper must be idled too, or
                    // the message is not handled before the next one.
                    Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
                    shadowOf(looper).idle();
                }
            }
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // the newest start comes first: shown oldest first
        ArrayList<String> started = new ArrayList<String>();
        Intent popup;
        while ((popup = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(0, "started: " + popup.getComponent().getClassName() + " "
                    + popup.getStringExtra("com.sms.nice.smspopup.EXTRAS_FROM_ADDRESS") + ": "
                    + popup.getStringExtra("com.sms.nice.smspopup.EXTRAS_MESSAGE_BODY"));
        }
        for (String line : started) {
            System.out.println(line);
        }
    }

    /**
     * The "format" extra tells the platform to parse the PDU as 3GPP, not 3GPP2.
     */
    public static Intent deliver(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[] { pdu(from, text) });
        intent.putExtra("format", "3gpp");
        return intent;
    }

    public static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0x00);                         // no service centre address
        o.write(0x04);                         // SMS-DELIVER, no more messages
        String digits = from.startsWith("+") ? from.substring(1) : from;
        // The address length counts digits, not octets, and excludes the leading '+'.
        o.write(digits.length());
        // 0x91 marks an international number; 0x81 is used when there is no '+'.
        o.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits are packed two per byte, low nibble first, and an odd last digit is padded with
        // 0xF: "15550100" gives 51 55 10 00, and "123" gives 21 F3.
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            o.write((hi << 4) | lo);
        }
        o.write(0x00);                         // protocol
        o.write(0x00);                         // GSM 7-bit
        byte[] time = { 0x52, 0x10, 0x41, 0x21, 0x43, 0x65, 0x00 }; // 25-01-14 12:34:56 UTC
        o.write(time, 0, time.length);
        // For 7-bit text the length is the number of characters (septets), not of bytes written.
        o.write(text.length());
        int bits = 0;
        int acc = 0;
        // Packs 7-bit characters tightly: "Hi" (0x48, 0x69) becomes C8 34, the second byte holding
        // the 6 leftover bits.
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                o.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits fewer than 8 still need a final byte.
        if (bits > 0) {
            o.write(acc & 0xFF);
        }
        return o.toByteArray();
    }
}
