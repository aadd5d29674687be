package com.sms.nice.smspopup;

import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;

/**
 * What the radio hands the default SMS app: an SMS_DELIVER intent with one 3GPP SMS-DELIVER
 * PDU (no service centre, 7-bit text; plain ASCII letters, digits, space and . , ! ? only).
 */
public final class IncomingSms {

    private IncomingSms() {
    }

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
        o.write(digits.length());
        o.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0x0F;
            o.write((hi << 4) | lo);
        }
        o.write(0x00);                         // protocol
        o.write(0x00);                         // GSM 7-bit
        byte[] time = { 0x52, 0x10, 0x41, 0x21, 0x43, 0x65, 0x00 }; // 25-01-14 12:34:56 UTC
        o.write(time, 0, time.length);
        o.write(text.length());
        int bits = 0;
        int acc = 0;
        for (int i = 0; i < text.length(); i++) {
            acc |= (text.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                o.write(acc & 0xFF);
                acc >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            o.write(acc & 0xFF);
        }
        return o.toByteArray();
    }
}
