/*
 * Finds the sender address of a stored MMS message by querying that message's address rows and
 * decoding the text with the row's charset. When no usable row exists, it falls back to a string
 * resource. It also recognizes single phone numbers carrying one of two fixed prefixes and can
 * strip those prefixes.
 */
package com.sms.nice.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.sms.nice.R;

public class MmsAddressUtils {

    public static String SHORT_CODE_PREFIX = "12520";
    public static String LONG_CODE_PREFIX = "12520026";

    /**
     * 从消息Uri中获取Address
     *
     * @param context 上下文
     * @param uri     消息Uri
     * @return 地址
     */
    public static String getAddress(Context context, Uri uri) {
        // The last path segment is taken as the message id, which is used to build the MMS "addr"
        // sub-URI for that message.
        final String lastPathId = uri.getLastPathSegment();

        Uri.Builder widget = android.provider.Telephony.Mms.CONTENT_URI.buildUpon();
        widget.appendPath(lastPathId).appendPath("addr");

        Cursor cursor = com.google.android.mms.util.SqliteWrapper.query(context, context.getContentResolver(),
                widget.build(), new String[]{
                        "address", "charset"
                }, "type=137", null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String address = cursor.getString(0);

                    if (!TextUtils.isEmpty(address)) {
                        // The stored address is turned back into bytes and then re-decoded with
                        // the charset from the same row, so non-default encodings come out as
                        // readable text.
                        byte[] addrBytes = com.google.android.mms.pdu.PduPersister.getBytes(address);
                        int charset = cursor.getInt(1);
                        com.google.android.mms.pdu.EncodedStringValue encodedString = new com.google.android.mms.pdu.EncodedStringValue(charset, addrBytes);
                        return encodedString.getString();
                    }
                }
            } finally {
                // Closing in finally releases the cursor on the early return as well.
                cursor.close();
            }
        }

        // Reached when the query yields no cursor, no row, or an empty address.
        return context.getString(R.string.hidden_sender_address);
    }

    public static boolean isSpecialAddress(String address) {
        if (address != null) {
            String[] parts = TextUtils.split(address, ",");
            // Comma-separated lists of several addresses are never treated as special.
            if (parts.length == 1) {
                if (android.provider.Telephony.Mms.isPhoneNumber(address)) {
                    // Both length rules leave 11 characters after the prefix: 16 minus the
                    // 5-character short prefix, or 19 minus the 8-character long prefix.
                    if (address.length() == 16
                            && SHORT_CODE_PREFIX.equals(address.substring(0, 5)))
                        return true;
                    if (address.length() == 19
                            && LONG_CODE_PREFIX.equals(address.substring(0, 8)))
                        return true;
                }
            }
        }
        return false;
    }

    public static String normalizeAddress(String address) {
        // The address must be non-null, because length() is called on it before any check. Lengths
        // other than 16 or 19 are returned unchanged.
        if (address.length() == 16) {
            address = stripPrefix(address, SHORT_CODE_PREFIX);
        } else if (address.length() == 19) {
            address = stripPrefix(address, LONG_CODE_PREFIX);
        }
        return address;
    }

    public static String stripPrefix(String phoneNumber, String prefix) {
        return hasPrefix(phoneNumber, prefix) ? phoneNumber.substring(
                prefix.length(), phoneNumber.length())
                : phoneNumber;
    }

    public static boolean hasPrefix(String phoneNumber, String prefix) {
        if ((phoneNumber == null) || (prefix == null)
                || (phoneNumber.length() == 0) || (prefix.length() == 0)) {
            return false;
        }
        int phoneNumLen = phoneNumber.length();
        int prefixLen = prefix.length();
        // At least 7 characters must remain after the prefix. For example, with a 5-character
        // prefix, a 12-character number matches, but an 11-character one is left as is.
        if ((phoneNumLen == 0) || (phoneNumLen - prefixLen < 7)) {
            return false;
        }
        return prefix.equals(phoneNumber.substring(0, prefixLen));
    }
}
