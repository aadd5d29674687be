/*
 * Static helpers for an SMS app. They store incoming SMS in the provider, send outgoing multipart
 * texts through a chosen SIM, and keep user settings in the default SharedPreferences. An incoming
 * message goes from storeIncomingMessage to replaceExistingMessage or insertIncomingMessage, which
 * finds the thread, checks the blocklist, and writes the row either to the SMS provider or to the
 * blocker database. Popup de-duplication, ad timing, theme colours and the net-message list are
 * small read-modify-write cycles over preference keys, where a value stored by one method is read
 * by another. cropWallpaper must run before loadWallpaper, because it creates the target file and
 * saves the crop size that loading reads back.
 */
package com.sms.nice.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.DynamicDrawableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.sms.nice.MmsApp;
import com.sms.nice.R;
import com.sms.nice.ad.AdConfig.AdType;
import com.sms.nice.blocker.BlockerDatabase;
import com.sms.nice.blocker.BlockerDatabase.BlacklistEntry;
import com.sms.nice.data.Conversation;
import com.sms.nice.data.Recipient;
import com.sms.nice.data.RecipientList;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.telephony.DebugLog;
import com.sms.nice.dualsim.log.BrandList;
import com.sms.nice.font.FontManager;
import com.sms.nice.privatebox.MoveThreadsTask;
import com.sms.nice.privatebox.MoveThreadsTask.CompletionListener;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.snapmessage.MediaFiles;
import com.sms.nice.transaction.SmsReceiver;
import com.sms.nice.widget.MmsWidgetProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MessageUtils {

    public static String STORE_ACTION = "com.kksms.store.action";

    /**
     * Column order matters: replaceExistingMessage reads index 0 as the row id, so "_id" must stay
     * first.
     */
    private static final String[] MESSAGE_PROJECTION = {"_id", "address", "protocol"};

    /**
     * containsSeparatedItem treats an address list as entries that each end with this marker, and
     * adds one more in front of the list so the first entry is also enclosed.
     */
    public static String ADDRESS_SEPARATOR = "~=~";

    /**
     * Deletes the character before the cursor, or every image span touching that range, inside one
     * batch edit so the text view reports a single change. Start is moved back one so that a span
     * ending exactly at the cursor is still found. Example: cursor at 5 with no selection and no
     * spans gives the range [4,5), which removes one character; at position 0 the range clamps to
     * [0,0) and nothing is deleted.
     */
    public static void deleteSpansAroundCursor(EditText textBox) {
        Editable editable = textBox.getEditableText();
        if (editable != null) {
            textBox.beginBatchEdit();
            int start = textBox.getSelectionStart() - 1;
            int end = textBox.getSelectionEnd();
            DynamicDrawableSpan[] spans = editable.getSpans(start, end, DynamicDrawableSpan.class);
            if (spans != null && spans.length > 0) {
                int spanStart = editable.getSpanStart(spans[0]);
                int spanEnd = editable.getSpanEnd(spans[0]);
                start = spanStart;
                end = spanEnd;
                // bounds are compared against the first span only
                for (int i = 0; i < spans.length; i++) {
                    // Widen the range to the earliest start and the latest end among all matched
                    // spans, so a span that is only partly inside the range is removed whole.
                    if (editable.getSpanStart(spans[i]) < spanStart) {
                        start = editable.getSpanStart(spans[i]);
                    }
                    if (editable.getSpanEnd(spans[i]) > spanEnd) {
                        end = editable.getSpanEnd(spans[i]);
                    }
                }
            }

            // At the start of the text getSelectionStart() - 1 is -1, and the selection calls
            // return -1 when there is no selection, so both ends are clamped before use.
            if (start < 0) {
                start = 0;
            }

            if (end < 0) {
                end = 0;
            }

            // Guards against a reversed range or one past the end of the text, which
            // Editable.delete would reject with an exception; the batch edit is closed either way.
            if ((end >= start) && (end <= editable.length())) {
                editable.delete(start, end);
            }
            textBox.endBatchEdit();
        }
    }

    /**
     * Doubles every double quote so the address stays a single quoted SQL literal. Addresses
     * containing '@' are matched by plain equality; all others use Android's SQLite
     * PHONE_NUMBERS_EQUAL function, so numbers that differ only in formatting can still match.
     * Example: column "address" and value 5"5 give PHONE_NUMBERS_EQUAL(address,"5""5").
     */
    public static String buildAddressSelection(String column, String address) {

        String escaped = address != null ? address.replace("\"", "\"\"") : null;
        String select;
        if (address != null && address.contains("@")) {
            select = "(" + column + " = \"" + escaped + "\")";
        } else {
            select = "PHONE_NUMBERS_EQUAL" + "(" + column + ",\"" + escaped + "\")";

        }
        return select;

    }

    /**
     * Returns the thread of the newest SMS whose address matches under PHONE_NUMBERS_EQUAL;
     * sorting by date DESC puts that row first. Callers must treat 0 as "no thread", because 0 is
     * returned for null input, for no match and for any query exception. The method is
     * synchronized on the class, so concurrent lookups run one at a time.
     */
    public synchronized static long getThreadIdByAddress(Context context, String number, int subId) {
        if (number == null || context == null) {
            return 0;
        }
        long thread_id = 0;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"thread_id"};
            String where = "PHONE_NUMBERS_EQUAL(address, ?)";
            cursor = SmsMmsDbManager.query(context, Telephony.Sms.CONTENT_URI,
                    projection,
                    where,
                    new String[]{number},
                    "date DESC", subId);

            // moveToFirst is false on an empty cursor, so thread_id stays 0.
            if (cursor != null && cursor.moveToFirst()) {
                thread_id = cursor.getLong(0);
            }
        } catch (Exception ex) {
            // The finally block below still closes the cursor on this early return.
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return thread_id;
    }

    /**
     * Store an incoming SMS message into the database.
     *
     * @param context       the context used to store the message
     * @param sms           the message parts to store
     * @return the URI of the stored message, or null for class 0 or blocked messages
     */


    public static Uri storeIncomingMessage(Context context, SmsMessage[] sms, int error, int resultCode, boolean doNotify, int simId, String dualSimType) {

        // Precondition: sms holds at least one part. Only the first part decides class-0 and
        // replace handling; later parts only add body text on the insert path.
        SmsMessage message = sms[0];

        // Class 0 messages are not stored
        if (message.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
            return null;
        }

        // Replace-type messages overwrite an earlier message from the same sender
        if (message.isReplace()) {
            return replaceExistingMessage(context, sms, error, resultCode, doNotify, simId);
        }

        // Ordinary messages keep dualSimType, which is stored as "mode" only if the sender turns
        // out to be blocked.
        return insertIncomingMessage(context, sms, error, resultCode, doNotify, simId, dualSimType);
    }

    /**
     * Replace the stored message with the same address and protocol, or insert a new one
     * if there is none.
     */
    private static Uri replaceExistingMessage(Context context, SmsMessage[] sms, int error, int resultCode, boolean doNotify, int simId) {
        // Unlike the insert path, the body here is only the first part's getMessageBody. The
        // lookup matches getOriginatingAddress exactly, while buildMessageValues stores the
        // display address.
        SmsMessage message = sms[0];

        ContentValues values = buildMessageValues(message, doNotify);
        values.put("body", message.getMessageBody());

        // build the query for the existing messages with same address and protocol
        String[] params = new String[]{message.getOriginatingAddress(),
                Integer.toString(message.getProtocolIdentifier())};

        // The query has no sort order, so when several inbox rows share the address and protocol,
        // whichever row the provider returns first is the one overwritten.
        Cursor cursor = SmsMmsDbManager.query(context, Telephony.Sms.Inbox.CONTENT_URI,
                MESSAGE_PROJECTION, "address" + " = ? AND " +
                        "protocol" + " = ?", params, null, resultCode);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long messageId = cursor.getLong(0);

                    // replace the message at the given ID.
                    Uri messageUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId);
                    SmsMmsDbManager.update(context, messageUri, values, null, null, resultCode);
                    MmsWidgetProvider.notifyDatasetChanged(context);

                    return messageUri;
                }
            } finally {
                // Runs on the early return above as well, so the cursor is always closed.
                cursor.close();
            }
        }

        // When no earlier message matches, a normal insert follows with a null dualSimType, so a
        // blocked replace-type message gets a null mode.
        return insertIncomingMessage(context, sms, error, resultCode, doNotify, simId, null);
    }

    /**
     * Builds the columns shared by insert and replace: the display address, the receive time from
     * the device clock rather than the message's own timestamp, protocol, read and seen flags, an
     * optional pseudo-subject, the reply-path flag and the service centre. read and seen follow
     * doNotify directly, so doNotify true stores 1. No thread_id or body is set here; callers add
     * them.
     */
    public static ContentValues buildMessageValues(SmsMessage message, boolean doNotify) {
        ContentValues values = new ContentValues();


        values.put("address", message.getDisplayOriginatingAddress());
        values.put("date", new Long(System.currentTimeMillis()));

        values.put("protocol", message.getProtocolIdentifier());
        values.put("read", doNotify ? 1 : 0);
        // The seen column is written only when SmsCompat reports that the provider supports it.
        if (SmsCompat.supportsSeen()) {
            values.put("seen", doNotify ? 1 : 0);
        }

        if (message.getPseudoSubject() != null && message.getPseudoSubject().length() > 0) {
            values.put("subject", message.getPseudoSubject());
        }

        values.put("reply_path_present", message.isReplyPathPresent() ? 1 : 0);
        values.put("service_center", message.getServiceCenterAddress());
        return values;
    }


    /**
     * Joins the parts, resolves the sender through Recipient, gets or creates the thread, checks
     * the blocklist against address and body, tags the SIM column, then stores the row.
     * backupValue stays empty on single-SIM devices. On dual-SIM devices it mirrors values but is
     * filled before the SIM column is added, so it never carries a SIM id; it is passed next to
     * values to both insertWithFallback and BlockerDatabase.insertMessage.
     */
    private static Uri insertIncomingMessage(Context context, SmsMessage[] sms, int error, int resultCode, boolean doNotify, int simId, String dualSimType) {

        SmsMessage message = sms[0];
        ContentValues values = buildMessageValues(message, doNotify);
        ContentValues backupValue = new ContentValues();
        boolean isDualSim = DetectorFactory.isDualSim();
        String body = getFullMessageBody(sms);
        values.put("body", body);
        if (isDualSim) {
            backupValue = buildMessageValues(message, doNotify);
            backupValue.put("body", body);
        }

        // buildMessageValues never sets thread_id, so this is null here and the thread is always
        // looked up below whenever an address is present.
        Long threadId = values.getAsLong("thread_id");
        String address = values.getAsString("address");

        // The Recipient's address is used for threading and blocking, while the stored "address"
        // column keeps the display address from the message. An empty address becomes the
        // localized unknown-sender text in both value sets.
        if (!TextUtils.isEmpty(address)) {
            Recipient contact = Recipient.get(address, true);
            if (contact != null) {
                address = contact.getAddress();
            }
        } else {
            address = context.getString(R.string.unknown_sender);
            values.put("address", address);
            if (isDualSim) {
                backupValue.put("address", address);
            }
        }

        // The thread id is written into both value sets so that either stored row belongs to the
        // same conversation.
        if (((threadId == null) || (threadId == 0)) && (address != null)) {
            threadId = Conversation.getOrCreateThreadId(context, address, resultCode);
            values.put("thread_id", threadId);
            if (isDualSim) {
                backupValue.put("thread_id", threadId);
            }
        }

        boolean isBlocked = BlockerDatabase.isBlocked(address, body);

        // A SIM id is recorded only on dual-SIM devices when a slot is known (-1 means none). The
        // detector's column name is used, or "sim_id" when the detector reports none.
        if (DetectorFactory.isDualSim() && simId != -1) {
            values.put(DetectorFactory.getDetector(context.getApplicationContext()).getSimIdColumn() != null ?
                    DetectorFactory.getDetector(context.getApplicationContext()).getSimIdColumn() : "sim_id", simId);
        }
        Uri insertedUri = null;
        // Blocked messages go only to the blocker store, with the dual-SIM type as "mode", and the
        // method returns null. The conversation, the delete limit and the widget are left
        // untouched.
        if (isBlocked) {
            values.put("mode", dualSimType);
            BlockerDatabase.insertMessage(context, values, backupValue);
        } else {


            // After a provider insert the conversation is touched, enforceLimit runs for this
            // thread, and the widget is refreshed. The returned URI is whatever insertWithFallback
            // produced.
            insertedUri = SmsMmsDbManager.insertWithFallback(context, Telephony.Sms.Inbox.CONTENT_URI,
                    values, backupValue, resultCode);


            Conversation.touch(threadId);

            DeleteLimitSettings.getInstance().enforceLimit(context.getApplicationContext(), threadId);
            MmsWidgetProvider.notifyDatasetChanged(context);
        }

        return insertedUri;
    }

    /**
     * Get the message body for a message that may consist of multiple parts.
     */
    public static String getFullMessageBody(SmsMessage[] sms) {
        // A single part returns its display body as is, possibly null. With several parts, null or
        // empty parts are skipped and the rest are joined with no separator. Example: parts "Hel",
        // null, "lo" give "Hello".
        String body;
        int msgCount = sms.length;
        if (msgCount == 1) {
            body = sms[0].getDisplayMessageBody();
        } else {
            StringBuilder bodyText = new StringBuilder();
            for (int i = 0; i < msgCount; i++) {
                if ((sms[i] == null) || (TextUtils.isEmpty(sms[i].getDisplayMessageBody()))) {
                    continue;
                }
                bodyText.append(sms[i].getDisplayMessageBody());
            }
            body = bodyText.toString();
        }
        return body;
    }

    /**
     * Build a selection clause for DB operation
     *
     * @param columnName The column's name
     * @param ids        The list of multiple values by the column
     * @return The SQL clause, or null if the list is empty
     */
    public static String buildThreadIdSelection(String columnName, ArrayList<Long> ids) {
        // Builds an OR chain of equality tests. Example: columnName "thread_id" and ids [3, 7]
        // give "(thread_id = 3 or thread_id = 7)". The values are numbers, so no quoting is
        // needed.
        String threadId = null;

        if (ids.size() > 0) {
            StringBuilder where = new StringBuilder();
            where.append("(");
            where.append(columnName + " = " + String.valueOf(ids.get(0)));

            for (Integer id = 1; id < ids.size(); id++) {
                where.append(" or ");
                where.append(columnName + " = " + String.valueOf(ids.get(id)));
            }
            where.append(")");
            threadId = where.toString();
        }

        return threadId;
    }

    /**
     * First tries the Play Store app with a market: URI. If nothing handles it, the package
     * restriction is cleared and the web store page opens in any handler. A toast appears only
     * when both attempts fail.
     */
    public static void openMarketPage(Context context, String appPackageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackageName));
        intent.setPackage("com.android.vending");
        if (!tryStartActivity(context, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
            intent.setPackage(null);
            if (!tryStartActivity(context, intent)) {
                Toast.makeText(context, context.getString(R.string.no_google_play_toast), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns false only on ActivityNotFoundException; any other exception from startActivity
     * propagates to the caller.
     */
    private static boolean tryStartActivity(Context context, Intent intent) {
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (android.content.ActivityNotFoundException anfe) {
            result = false;
        }
        return result;
    }

    /**
     * Queue a previously failed message again by setting its type to queued and
     * asking the receiver to send queued messages.
     */
    public static boolean resendFailedMessage(Context context, long messageId, int resultCode) {
        // Non-positive ids cannot name a row, so the method stops early.
        if (messageId <= 0) {
            return false;
        }

        int result = 0;
        Uri messageUri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, messageId);
        if (messageUri != null) {
            ContentValues values = new ContentValues(2);
            // These are the platform SMS type codes: the update sets the row to queued (6), and
            // its where clause limits it to rows still marked failed (5), so a message that is no
            // longer failed is left alone. The broadcast to SmsReceiver fires only when a row
            // actually changed, and it carries sim_id -1.
            values.put("type", 6);
            result = SmsMmsDbManager.update(context, messageUri, values, "(type = 5)", null, resultCode);
            if (result > 0) {
                context.sendBroadcast(new Intent("com.sms.nice.transaction.SEND_MESSAGE",
                        null, context, SmsReceiver.class).putExtra("sim_id", -1));
            }
        }

        return result >= 0;
    }

    /**
     * share_message_custom_theme is formatted with theme first and themeName second, so the
     * resource's placeholders must accept them in that order.
     */
    public static void shareTheme(Context context, String theme, String themeName) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_custom_subject));
        share.putExtra(Intent.EXTRA_TEXT,
                String.format(context.getString(R.string.share_message_custom_theme),
                        theme, themeName));
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share,
                context.getResources().getString(R.string.btn_share)));
    }

    /**
     * Any failure while opening the chooser is swallowed, so the call then does nothing visible.
     */
    public static void shareApp(Context context) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
            share.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_message));
            context.startActivity(Intent.createChooser(share,
                    context.getString(R.string.btn_share)));
        } catch (Exception e) {
            //catch any unguarded exception
        }
    }

    /**
     * Drops from promoList, in place, every entry that names an installed package, and returns the
     * same list object. Null entries are skipped. An entry such as "a.b__c" is compared as "a.b".
     */
    public static List<String> removeInstalledPackages(Context context, List<String> promoList) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packs = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);

        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            for (int k = 0; k < promoList.size(); k++) {
                if (promoList.get(k) == null) {
                    continue;
                }
                String pkgName = promoList.get(k);
                // entries may carry a suffix after "__", compare only the part before it
                if (pkgName.contains("__")) {
                    pkgName = pkgName.split("__")[0];
                }
                if (pkgName.equals(p.packageName)) {
                    promoList.remove(k);
                }
            }
        }

        return promoList;
    }

    /**
     * Any exception, including NameNotFoundException for an absent package, is reported as not
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getPackageInfo(packagename, 1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isDebugBuild() {
        return MmsApp.debugBuild;
    }

    public static void uninstallPackage(Context context, String packageName) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_DELETE);
        i.setData(Uri.parse("package:" + packageName));
        context.startActivity(i);
    }

    /**
     * True when at least one activity on the device resolves an implicit intent with this action.
     */
    public static boolean hasActivityForAction(Context context, String packageName, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        return list.size() > 0;
    }

    /**
     * Writes with commit(), which saves synchronously. Both branches write
     * key_pref_handle_same_popup, so the SMS-popup and message-popup checks share one remembered
     * value.
     */
    public static void setSamePopupValue(Context context, String value, boolean isSmsPopup) {
        if (isSmsPopup) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("key_pref_handle_same_popup", value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("key_pref_handle_same_popup", value).commit();
        }
    }

    public static String getSamePopupValue(Context context, boolean isSmsPopup) {
        return isSmsPopup ? PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_pref_handle_same_popup", null) :
                PreferenceManager.getDefaultSharedPreferences(context).
                        getString("key_pref_handle_same_popup", null);
    }

    /**
     * The stored key has the form "address:~:body:~:timestamp", with the raw millisecond
     * timestamp.
     */
    public static void saveSmsPopupInfo(PopupMessage message, boolean isSmsPopup) {
        String keyValue = message.getAddress() + ":~:" + message.getBody().toString() + ":~:" + message.getTimestamp();
        setSamePopupValue(MmsApp.getContext(), keyValue, isSmsPopup);
    }

    /**
     * Returns true only when the three stored parts equal this message's address, body and
     * timestamp. Otherwise, including the first call when nothing is stored, this message is saved
     * and false is returned. A repeat of the same message is therefore reported once as a
     * duplicate.
     */
    public static boolean isSameSmsPopup(PopupMessage message) {
        String keyValue = getSamePopupValue(MmsApp.getContext(), true);
        boolean result = false;
        if (keyValue == null) {
            saveSmsPopupInfo(message, true);
        } else {
            // compare with the saved popup
            String address = message.getAddress();
            String body = message.getBody().toString();
            String times = String.valueOf(message.getTimestamp());

            String[] keySplit = keyValue.split(":~:");
            String keyAddress = keySplit[0];
            String keyBody = keySplit[1];
            String keyTimes = keySplit[2];
            if (keyAddress.equals(address) && keyBody.equals(body) && keyTimes.equals(times)) {
                //same message
                result = true;
            } else {
                //not same
                saveSmsPopupInfo(message, true);
            }
        }
        return result;
    }

    /**
     * Formats only the time of day, and returns "" if formatting throws.
     */
    private static CharSequence formatPopupDate(Context context, long date) {
        CharSequence dateStr = "";
        try {
            dateStr = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
        } catch (Exception e) {
            //catch any unguarded exception
        }

        return dateStr;
    }

    /**
     * Unlike saveSmsPopupInfo, the last part is the formatted time string instead of milliseconds.
     * An empty body is replaced by the literal "body", so the body part is never empty.
     */
    public static void savePopupMessage(SmsMessage message, boolean isSmsPopup) {
        String address = message.getDisplayOriginatingAddress();
        String body = TextUtils.isEmpty(message.getMessageBody()) ? "body" :
                message.getMessageBody().toString();
        CharSequence times = formatPopupDate(MmsApp.getContext(), message.getTimestampMillis());

        String keyValue = address + ":~:" + body + ":~:" + times;
        setSamePopupValue(MmsApp.getContext(), keyValue, isSmsPopup);
    }

    /**
     * A null message counts as a duplicate. Because the comparison uses the formatted time, two
     * identical texts from the same sender at the same displayed time match even if their
     * millisecond timestamps differ.
     */
    public static boolean isSameMessagePopup(SmsMessage message) {
        if (message == null) {
            return true;
        }

        String keyValue = getSamePopupValue(MmsApp.getContext(), false);
        boolean result = false;
        if (keyValue == null) {
            savePopupMessage(message, false);
        } else {
            // compare with the saved popup
            String address = message.getDisplayOriginatingAddress();
            String body = TextUtils.isEmpty(message.getMessageBody()) ? "body" :
                    message.getMessageBody().toString();
            String times = String.valueOf(formatPopupDate(MmsApp.getContext(), message.getTimestampMillis()));

            String[] keySplit = keyValue.split(":~:");
            String keyAddress = keySplit[0];
            String keyBody = keySplit[1];
            String keyTimes = keySplit[2];
            if (keyAddress.equals(address) && keyBody.equals(body) && keyTimes.equals(times)) {
                //same message
                result = true;
            } else {
                //not same
                savePopupMessage(message, false);
            }
        }
        return result;
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. Example: 16dp at density 2.625 is
     * 42.0 + 0.5 = 42.5, which becomes 42; 3dp at density 1.5 is 4.5 + 0.5 = 5.0, which becomes 5.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) ((dp * displayMetrics.density) + 0.5f);
    }

    /**
     * Reads the non-public processState field by reflection. Among processes with foreground or
     * service importance, it returns the name of the first one whose processState is 2 or 7, or
     * null if none qualifies. If the field lookup fails, the field stays null, getInt throws and
     * is caught, state stays null, and no process matches.
     */
    public static String getForegroundProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Field processStateField = null;
        ActivityManager.RunningAppProcessInfo currentInfo = null;

        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ActivityManager.RunningAppProcessInfo> allProcesses = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = allProcesses.iterator();
        // first foreground or service process whose processState is 2 or 7
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo app = iterator.next();
            if (app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    app.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
                continue;
            }
            Integer state = null;
            try {
                state = processStateField.getInt(app);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (state != null && (state == 2 || state == 7)) {
                currentInfo = app;
                break;
            }
        }
        String processName = null;
        if (currentInfo != null) {
            processName = currentInfo.processName;
        }

        return processName;
    }

    /**
     * Multiplies the view's current pixel size by the named factor and writes it back in pixels,
     * so the result depends on the size already set. Example: Large turns 20px into 22px, and
     * applying it again gives 24.2px. An empty value counts as Normal, and unknown names keep the
     * size unchanged.
     */
    public static void setTextSizeByStyle(TextView msgTV, String value) {
        if (msgTV != null) {
            if (TextUtils.isEmpty(value)) {
                value = "Normal";
            }
            float size = msgTV.getTextSize();
            switch (value) {
                case "Small":
                    size *= 0.8f;
                    break;
                case "Normal":
                    size *= 1.0f;
                    break;
                case "Large":
                    size *= 1.1f;
                    break;
                case "Huge":
                    size *= 1.3f;
                    break;
                default:
                    break;
            }
            msgTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    /**
     * Returns the stored font string, or the semicolon-separated default when nothing is saved.
     */
    public static String getFontPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "pref_theme_select_font",
                "DEFAULT;NORMAL;system;null;null;");
    }

    /**
     * Leaves the view unchanged when FontManager returns no typeface; otherwise FontManager's
     * style is applied together with it.
     */
    public static void applyFont(Context context, TextView textView) {
        if (textView != null) {
            Typeface typeface = FontManager.getTypeface(context);
            if (typeface != null) {
                int style = FontManager.getStyle(context);
                textView.setTypeface(typeface, style);
            }
        }
    }

    /**
     * Compares the default locale's language code, ignoring case, against six Transliterator keys.
     */
    public static boolean isSpecialLanguage() {
        String value = Locale.getDefault().getLanguage();

        return Transliterator.czechKey.equalsIgnoreCase(value) ||
                Transliterator.frenchKey.equalsIgnoreCase(value) ||
                Transliterator.greekKey.equalsIgnoreCase(value) ||
                Transliterator.polishKey.equalsIgnoreCase(value) ||
                Transliterator.portugueseKey.equalsIgnoreCase(value) ||
                Transliterator.spanishKey.equalsIgnoreCase(value);
    }

    /**
     * True only when neither mobile nor Wi-Fi reports connected or connecting. A missing
     * NetworkInfo counts as disconnected, and other network types are not checked.
     */
    public static boolean isNoNetwork(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo mobNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean mobile = (mobNetInfo == null) ? false : mobNetInfo.isConnectedOrConnecting();
        NetworkInfo wifiNetInfo = connectMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = (wifiNetInfo == null) ? false : wifiNetInfo.isConnectedOrConnecting();
        return !mobile && !wifi;

    }

    /**
     * In colour-theme mode, returns the stored custom colour (default 0xFF267EBE). Otherwise it
     * picks the style colour at the saved style index, and falls back to R.color.primary when the
     * index is past the end of the array.
     */
    public static int getThemeColor(Context context) {
        int color;

        if (isColorThemeEnabled(context)) {
            color = PreferenceManager.getDefaultSharedPreferences(context)
                    .getInt("pref_color_theme", 0xFF267EBE);
        } else {
            int[] mStyleColors = context.getResources().getIntArray(R.array.appearance_style_color);
            int mStyleIdx = getStyleIndex(context);
            if (mStyleIdx < mStyleColors.length) {
                color = mStyleColors[mStyleIdx];
            } else {
                color = context.getResources().getColor(R.color.primary);
            }
        }
        return color;
    }

    /**
     * The key is read as spelled and defaults to true, so random colours stay on until
     * setRandomColorEnabled stores false.
     */
    public static boolean isRandomColorEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("use_ramdom_color", true);
    }

    public static void setRandomColorEnabled(Context context, boolean isUseRandomColor) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("use_ramdom_color", isUseRandomColor).commit();
    }

    public static boolean isColorThemeEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("use_color_theme", false);
    }

    public static void setColorThemeEnabled(Context context, boolean isUseColorTheme) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("use_color_theme", isUseColorTheme).commit();
    }

    /**
     * The mute list is one stored string; it is "" when nothing has been saved.
     */
    public static String getMuteList(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_pref_mute", "");
    }

    public static void setMuteList(Context context, String list) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_pref_mute", list).commit();
    }

    /**
     * Returns the string saved by saveMmsApn, or null if none was saved.
     */
    public static String getMmsApn(Context context, String apnName) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("key_mms_apn", null);
    }

    public static void saveMmsApn(Context context, String apn, String mmsc, int mmsPort) {
        // Packs all three values into one string. Example: apn "x", mmsc "m" and port 80 give
        // "<x>m-80".
        String key = "<" + apn + ">" + mmsc + "-" + mmsPort;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("key_mms_apn", key).commit();
    }

    /**
     * Opens the settings app's change-default-SMS screen for this package. If no activity handles
     * it, the brand and device are logged, and a toast appears only for one specific brand; on all
     * others the failure is silent.
     */
    public static void requestDefaultSmsApp(Activity context) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.setPackage("com.android.settings");
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.warn("Build.BRAND:" + Build.BRAND + "``Build.DEVICE:" + Build.DEVICE);
            if (Build.BRAND != null && Build.BRAND.equals("smartisan")) {
                Toast.makeText(context, context.getString(R.string.sorry_for_not_support_set_default),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A height of 0 is never saved, so the 0 default in getInputViewHeight means "not measured
     * yet".
     */
    public static void saveInputViewHeight(Context context, int height) {
        if (height != 0) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("key_pref_input_view_height", height).commit();
        }
    }

    public static int getInputViewHeight(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("key_pref_input_view_height", 0);
    }

    /**
     * Scales each axis separately to exactly width by height. Example: a 100x50 drawable scaled to
     * 200x200 uses factors 2 and 4. Drawables with no intrinsic size (reported as 0 or less) are
     * returned unchanged, because drawableToBitmap cannot size a bitmap for them.
     */
    public static Drawable scaleDrawable(Drawable drawable, int width, int height) {

        if (drawable == null) {
            return null;
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return drawable;
        }

        int bmpWidth = drawable.getIntrinsicWidth();
        int bmpHeight = drawable.getIntrinsicHeight();
        Bitmap oldbmp = drawableToBitmap(drawable);
        Matrix matrix = new Matrix();
        float scaleWidth = ((float) width / bmpWidth);
        float scaleHeight = ((float) height / bmpHeight);
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(oldbmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
        return new BitmapDrawable(newbmp);

    }


    /**
     * Precondition: both intrinsic dimensions are positive, or Bitmap.createBitmap throws. Opaque
     * drawables use RGB_565, which has no alpha and half the memory; others use ARGB_8888 to keep
     * transparency. setBounds changes the drawable's own bounds as a side effect.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the recipients of the thread's conversation, or null when the conversation is
     * missing or has none.
     */
    public static ArrayList<Recipient> getConversationMessages(Context context, long threadId, int resultCode) {
        Conversation conversation = Conversation.get(
                context.getApplicationContext(), threadId , resultCode, true);

        if (conversation != null) {
            RecipientList recipients = conversation.getRecipients();
            if (recipients != null && recipients.size() > 0) {
                return recipients;
            }
        }
        return null;
    }

    /**
     * Only the first recipient is considered. The duplicate check strips non-digits from the
     * address before comparing it with each stored phone, but a new entry stores the address as it
     * is. Example: "+1 555" is compared as "1555". The toast names the contact.
     */
    public static void addConversationToBlocker(Activity context, long threadId, boolean showToast, int resultCode) {
        ArrayList<Recipient> recipients = getConversationMessages(context, threadId , resultCode);
        ArrayList<BlacklistEntry> data = BlockerDatabase.getBlacklist();

        if (recipients != null && recipients.size() > 0) {
            Recipient recipient = Recipient.get(recipients.get(0).getAddress(), false);
            if (recipient != null) {
                String addr = recipient.getAddress();
                boolean existed = false;
                for (BlacklistEntry entry : data) {
                    if (!TextUtils.isEmpty(addr) && (addr.replaceAll("\\D+", "").equals(entry.phone))) {
                        existed = true;
                    }
                }
                if (!existed) {
                    if (!TextUtils.isEmpty(addr) && addr != "******") {
                        String name = recipient.getName();
                        BlacklistEntry entry = new BlacklistEntry();
                        entry.name = name;
                        entry.phone = addr;

                        BlockerDatabase.addBlacklistEntry(entry);
                        if (showToast) {
                            Toast.makeText(context,
                                    context.getString(R.string.add_to_blocker_toast, name),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * For the first recipient, moves that address's messages into threadId through MessageMover
     * and logs an error when no rows changed. MoveThreadsTask then starts on the thread pool with
     * all recipients and reports to listener. Nothing happens when the thread has no recipients.
     */
    public static void moveToPrivateBox(Activity context, long threadId,
                                        int resultCode, CompletionListener listener) {
        ArrayList<Recipient> recipients = getConversationMessages(context, threadId , resultCode);

        if (recipients != null && recipients.size() > 0) {
            Recipient recipient = Recipient.get(recipients.get(0).getAddress(), false);
            if (recipient != null) {
                String addr = recipient.getAddress();
                if (addr != null && !addr.equals("") && addr != "******") {
                    int result = MessageMover.moveAddressToThread(context,
                            Uri.parse("content://sms"), addr, threadId, resultCode);
                    if (result == 0) {
                        DebugLog.error("change message thread id on move to private box failed");
                    }
                }
            }
            (new MoveThreadsTask(context, recipients, true, listener))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Uses ACTION_PICK from KitKat on and ACTION_GET_CONTENT before it. If the first chooser fails
     * with no activity, it retries with ACTION_GET_CONTENT, and a second failure is swallowed.
     */
    public static void pickWallpaper(Activity activity, int requestCode) {
        Intent intent = new Intent().setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_PICK);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }

        try {
            activity.startActivityForResult(
                    Intent.createChooser(intent, activity.getString(
                            R.string.dialog_wallpaper_select_title)),
                    requestCode);
        } catch (ActivityNotFoundException ex) {
            intent.setAction(Intent.ACTION_GET_CONTENT);

            try {
                activity.startActivityForResult(
                        Intent.createChooser(intent, activity.getString(
                                R.string.dialog_wallpaper_select_title)),
                        requestCode);
            } catch (Exception e) {
                //catch any unguarded exception
            }
        }
    }

    /**
     * Asks a crop activity for an image with the screen's aspect ratio and size, written to a file
     * in the wallpaper directory named by wType: 100 gives inbox_ui.png, and 101 gives
     * conversation_ui.png, or "<address>_conversation_ui.png" when an address is given. The result
     * arrives under request code 102, and a failed start is ignored.
     */
    public static void cropWallpaper(Activity activity, Uri uri, int wType, String address) {
        Point screenSize = ImageUtils.getDisplaySize(activity.getWindowManager().getDefaultDisplay());
        int width = screenSize.x;
        int height = screenSize.y;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        String destoryedFile = null;
        if (wType == 100) {
            destoryedFile = "inbox_ui.png";
        } else if (wType == 101) {
            destoryedFile = "conversation_ui.png";
            if (!TextUtils.isEmpty(address)) {
                destoryedFile = address + "_conversation_ui.png";
            }
        }
        File file = new File(FileUtils.getWallpaperDir(), destoryedFile);
        // The output file and its parent directories are created first, so the URI passed as
        // EXTRA_OUTPUT points to an existing file.
        if (!file.exists()) {
            try {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("return-data", false);
        // The crop size is saved in the multi-process preferences file that loadWallpaper reads,
        // so a later load decodes at the size that was cropped.
        SharedPreferences sp = activity.getSharedPreferences(
                "sp_wallpapers_shared_preferences_name", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("key_WallpaperX", width);
        edit.putInt("key_WallpaperY", height);
        edit.commit();
        try {
            activity.startActivityForResult(intent, 102);
        } catch (Exception e) {
        }
    }

    /**
     * For type 101 with an address, the per-address file is used if it exists; otherwise it falls
     * back to the shared conversation file. The image is decoded at the saved crop size, or at the
     * screen size when either saved dimension is 0. Returns null when the file is missing or
     * decoding yields nothing.
     */
    public static Drawable loadWallpaper(Activity activity, int wType, String address) {
        BitmapDrawable result = null;
        SharedPreferences sp = activity.getSharedPreferences(
                "sp_wallpapers_shared_preferences_name", Context.MODE_MULTI_PROCESS);
        Point screenSize = ImageUtils.getDisplaySize(activity.getWindowManager().getDefaultDisplay());
        int screenW = screenSize.x;
        int screenH = screenSize.y;

        int wallpaperX = sp.getInt("key_WallpaperX", 0);
        int wallpaperY = sp.getInt("key_WallpaperY", 0);

        String destoryedFile = null;
        if (wType == 100) {
            destoryedFile = "inbox_ui.png";
        } else if (wType == 101) {
            destoryedFile = "conversation_ui.png";
            if (!TextUtils.isEmpty(address)) {
                destoryedFile = address + "_conversation_ui.png";
                if (!new File(FileUtils.getWallpaperDir() + "/" + destoryedFile).exists()) {
                    destoryedFile = "conversation_ui.png";
                }
            }
        }
        String path = FileUtils.getWallpaperDir() + "/" + destoryedFile;
        Bitmap bm = null;
        if (new File(path).exists()) {
            if (wallpaperX != 0 && wallpaperY != 0) {
                bm = ImageUtils.decodeSampledBitmap(path, wallpaperX, wallpaperY);
            } else {
                bm = ImageUtils.decodeSampledBitmap(path, screenW, screenH);
            }
        }
        if (bm != null) {
            result = new BitmapDrawable(bm);
        }
        return result;
    }

    public static void sendMessageBySim(Context context, String destinationAddress, String scAddress,
                                        ArrayList<String> divideMsgs, ArrayList<PendingIntent> sentIntents,
                                        ArrayList<PendingIntent> deliveryIntents, int dualSimType, int slotId) {
        // When MediaFiles recognizes dualSimType, it replaces the slotId passed in.
        if (MediaFiles.isValid(dualSimType)) {
            slotId = MediaFiles.resolveSim(dualSimType);
        }
        // getSimSlot turns the slot into the 1-based SIM number used in preference keys. A slotId
        // of -1 means no SIM was chosen, and nothing is sent.
        int simNumber = getSimSlot(context, slotId);
        if (slotId != -1) {
            boolean useDefaultSimMethod = true;
            String newSettingType = PreferenceManager.getDefaultSharedPreferences(context).
                    getString("pref_set_default_sim", "sim1");
            String methodType;
            //judge the type of method
            if ((newSettingType.equals("sim1")) && simNumber == 1 ||
                    (newSettingType.equals("sim2")) && simNumber == 2) {
                methodType = "2";
            } else {
                methodType = PreferenceManager.getDefaultSharedPreferences(context).
                        getString("pref_sending_method_sim_" + simNumber, "0");
                useDefaultSimMethod = false;
            }
            int methodTypeInt = Integer.parseInt(methodType);

            if (!useDefaultSimMethod) {
                // From API 22 on, with exactly two active subscriptions, slot 0 maps to the
                // smaller subscription id and slot 1 to the larger. The message is sent through
                // that SmsManager and the method returns; otherwise it falls through to the method
                // switch.
                if (Build.VERSION.SDK_INT >= 22) {
                    boolean sentSuccess = false;
                    SubscriptionManager subMgr = (SubscriptionManager) context.
                            getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                    if (subMgr != null) {
                        List<SubscriptionInfo> infoList = subMgr.getActiveSubscriptionInfoList();
                        if (infoList != null && infoList.size() == 2) {//contains 2 sub id
                            SubscriptionInfo subInfo0 = infoList.get(0);
                            SubscriptionInfo subInfo1 = infoList.get(1);
                            int subId0 = subInfo0.getSubscriptionId();
                            int subId1 = subInfo1.getSubscriptionId();
                            int minSubId = Math.min(subId0, subId1);
                            int maxSubId = Math.max(subId0, subId1);

                            SmsManager manager = null;
                            if (slotId == 0) {//first slot
                                if (minSubId == subId0) {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(subId0);
                                } else {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(subId1);
                                }
                            } else if (slotId == 1) {//second slot
                                if (maxSubId == subId0) {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(subId0);
                                } else {
                                    manager = SmsManager.getSmsManagerForSubscriptionId(subId1);
                                }
                            }

                            if (manager != null) {
                                manager.sendMultipartTextMessage(destinationAddress,
                                        scAddress, divideMsgs, sentIntents, deliveryIntents);
                                sentSuccess = true;
                            }

                        }
                    }
                    if (sentSuccess) {
                        return;
                    }
                }
                // For brands not in vendorBrands, methods 3 and above shift up by one: 3 becomes 4
                // (sendViaMSim) and 4 becomes 5 (the default case). Listed brands keep the stored
                // value. Example: stored method "3" on an unlisted brand sends through
                // sendViaMSim.
                String brand = android.os.Build.BRAND.toLowerCase();
                boolean inBrandList = false;
                for (String b : BrandList.vendorBrands) {
                    if (b.equals(brand)) {
                        inBrandList = true;
                    }
                }
                if (!inBrandList) {
                    if (methodTypeInt >= 3) {
                        methodTypeInt++;
                    }
                }
            }

            try {
                // 1 is Gemini, 2 default, 3 brand-specific and 4 MSim. Any other value, including
                // 0, uses the detector, or sendViaSimId on one specific brand when there is no
                // detector; otherwise nothing is sent. Exceptions from any path are logged, not
                // rethrown.
                switch (methodTypeInt) {
                    case 1:
                        BrandList.getInstance().sendViaGemini(slotId, destinationAddress, scAddress,
                                divideMsgs, sentIntents, deliveryIntents);
                        break;
                    case 2:
                        BrandList.getInstance().sendViaDefault(slotId, destinationAddress, scAddress,
                                divideMsgs, sentIntents, deliveryIntents);
                        break;
                    case 3:
                        BrandList.getInstance()
                                .sendByBrand(slotId, destinationAddress, scAddress,
                                        divideMsgs, sentIntents, deliveryIntents);
                        break;
                    case 4:
                        BrandList.getInstance().sendViaMSim(slotId, destinationAddress, scAddress,
                                divideMsgs, sentIntents, deliveryIntents);
                        break;
                    default:
                        String mBrand = android.os.Build.BRAND.toLowerCase();
                        if (DetectorFactory.getDetector(context) != null) {
                            DetectorFactory.getDetector(context).sendMultipartMessage(slotId, destinationAddress, scAddress,
                                    divideMsgs, sentIntents, deliveryIntents);
                        } else if ("xiaomi".equals(mBrand)) {
                            BrandList.getInstance().sendViaSimId(slotId, destinationAddress, scAddress,
                                    divideMsgs, sentIntents, deliveryIntents);
                        }
                        break;
                }
            } catch (Exception e) {
                DebugLog.error("DualSim-sendMessageMethod:" + e);
                e.printStackTrace();
            }
        }
    }


    /**
     * The argument is a slot number. Returns the resolver's result; if the resolver throws, 0 maps
     * to 1, 1 to 2 and anything else to -1.
     */
    private static int getSimSlot(Context context, int dualSimType) {
        int result = 1;
        try {
            result = DetectorFactory.getInstance().resolveSlot(context, dualSimType);
        } catch (Exception e) {
            if (dualSimType == 0) {
                result = 1;
            } else if (dualSimType == 1) {
                result = 2;
            } else {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Returns the stored pin-on-top string, or "" when none has been saved.
     */
    public static String getPinOnTopValue(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_pin_on_top_value", "");
    }

    public static void setPinOnTopValue(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_pin_on_top_value", key).commit();
    }

    /**
     * The address must stand whole between separators, so "123" is not found in a list holding
     * only "1234~=~" or "0123~=~".
     */
    public static boolean containsSeparatedItem(String addresses, String address) {
        return (ADDRESS_SEPARATOR + addresses).contains(ADDRESS_SEPARATOR + address + ADDRESS_SEPARATOR);
    }

    /**
     * The stored value never goes above 1, because 2 is not saved. First call: stored 0 becomes 1,
     * is saved, and 1 is returned. Every later call reads 1 and returns 2 without saving. This 2
     * is the threshold that shouldShowAd checks.
     */
    public static int incrementMainViewTimes(Context context) {
        int times = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_entry_main_view_times", 0);
        times++;
        if (times < 2) {//Avoid over limit
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putInt("pref_entry_main_view_times", times).commit();
        }
        return times;
    }

    public static void resetMainViewTimes(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_entry_main_view_times", 0).commit();
    }

    /**
     * Ads show once viewTimes reaches 2, unless a close time is stored that has not passed yet; -1
     * means no close time was ever set.
     */
    public static boolean shouldShowAd(Context context, int viewTimes) {
        long value = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong("pref_close_ad_one_day_time_millis", -1);
        boolean closedOneDay = value != -1 && value >= System.currentTimeMillis();
        return viewTimes >= 2 && !closedOneDay;
    }

    public static void setCloseAdOneDay(Context context) {
        // Stores now plus 86,400,000 ms (24 hours). shouldShowAd hides ads until that moment.
        long time = System.currentTimeMillis() + 1000 * 60 * 60 * 24;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pref_close_ad_one_day_time_millis", time).commit();
    }

    /**
     * Stores the other value and returns the one that was stored before, alternating between
     * AdType.BAT and the second AdType value. If nothing is stored, BAT is returned and the other
     * value is saved. An unrecognized stored value returns null and changes nothing.
     */
    public static String toggleSponsoredAd(Context context) {
        String bat = AdType.BAT.toString();
        String facebook = AdType.FACEBOOK.toString();
        String result = null;
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_take_ad_sponsored", bat);
        if (value.equals(bat)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_take_ad_sponsored", facebook).commit();
            result = bat;
        } else if (value.equals(facebook)) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_take_ad_sponsored", bat).commit();
            result = facebook;
        }
        return result;
    }

    /**
     * Defaults to true until setNetMessageOpened stores false; that method returns commit()'s
     * success flag.
     */
    public static boolean isNetMessageNeverOpen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_net_message_never_open", true);
    }

    public static boolean setNetMessageOpened(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_net_message_never_open", false).commit();
    }

    /**
     * Entries are wrapped as "_=address=_" so one address cannot match inside a longer one.
     * Example: "_=12=_" is not found in the list "_=123=_".
     */
    public static boolean isNetMessageEnabled(Context context, String address) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_net_message_enable_list", "").contains("_=" + address + "=_");
    }

    /**
     * Appends without checking for an existing entry, so enabling twice stores the entry twice;
     * disableNetMessage's replace removes every copy.
     */
    public static void enableNetMessage(Context context, String address) {
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_net_message_enable_list", "");
        String newValue = "_=" + address + "=_";
        value += newValue;
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_net_message_enable_list", value).commit();
    }

    public static void disableNetMessage(Context context, String address) {
        String value = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_net_message_enable_list", "");
        String oldValue = "_=" + address + "=_";
        if (value.contains(oldValue)) {
            String newValue = value.replace(oldValue, "");
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("pref_net_message_enable_list", newValue).commit();
        }
    }

    /**
     * Defaults to true until setNotFirstOpen stores false.
     */
    public static boolean isFirstOpen(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_first_open_kksms", true);
    }

    public static void setNotFirstOpen(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_first_open_kksms", false).commit();
    }

    public static void setStyleIndex(Context context, int index) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("pref_style_index", index).commit();
    }

    /**
     * The style index defaults to 0. getThemeColor and applyThemeBackground use it to index their
     * resource arrays.
     */
    public static int getStyleIndex(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_style_index", 0);
    }

    /**
     * Does nothing when context is null. Random colour with the colour theme off paints the fixed
     * primary colours. Otherwise a style index above 0 with the colour theme off uses that style's
     * toolbar drawable and status-bar colour, and every other case paints the theme colour with a
     * darkened status bar. Each status-bar change is skipped below Lollipop.
     */
    public static void applyThemeBackground(Activity context, View view) {
        if (context != null) {
            boolean isRandomColor = isRandomColorEnabled(context);
            boolean isColorTheme = isColorThemeEnabled(context);
            if (isRandomColor && !isColorTheme) {
                view.setBackgroundColor(context.getResources().getColor(R.color.primary));
                // need to set color
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    context.getWindow().setStatusBarColor(
                            context.getResources().getColor(R.color.primary_pressed));
                }
            } else {
                int themeColor = getThemeColor(context);
                int styleIndex = getStyleIndex(context);
                if (styleIndex > 0 && !isColorTheme) {
                    //need to set background
                    TypedArray tar = context.getResources()
                            .obtainTypedArray(R.array.appearance_style_toolbar_background);
                    // Resource ids are copied out of the TypedArray before use; recycle() below
                    // releases it back to the resources system.
                    int len = tar.length();
                    int[] resId = new int[len];
                    for (int i = 0; i < len; i++) {
                        resId[i] = tar.getResourceId(i, 0);
                    }
                    Drawable drawable = null;
                    if (styleIndex < resId.length && null != view) {
                        drawable = context.getResources().getDrawable(resId[styleIndex]);
                        if (drawable != null) {
                            view.setBackgroundDrawable(drawable);
                        }
                    }
                    int[] mStyleColors = context.getResources().
                            getIntArray(R.array.appearance_style_status_bar_color);
                    //need to set status bar color
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        context.getWindow().setStatusBarColor(mStyleColors[styleIndex]);
                    }
                    tar.recycle();
                } else {
                    //need to set color
                    view.setBackgroundColor(themeColor);
                    // need to set color
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The status bar gets the theme colour at 80% brightness through
                        // darkenColor.
                        setStatusBarColor(context, themeColor);
                    }
                }
            }
        }
    }

    /**
     * Returns true on the first call only and stores false at once, so every later call returns
     * false.
     */
    public static boolean consumeFirstShowStylePicker(Context context) {
        boolean isFirsted = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_first_show_style_picker", true);
        if (isFirsted) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_first_show_style_picker", !isFirsted).commit();
            return true;
        }
        return false;
    }

    /**
     * Runs once: the done flag is stored even below API 22, where nothing is checked. On API 22
     * and up, the brand and model are logged to Analytics only when more than one subscription is
     * active.
     */
    public static void recordDualSimInfo(Context context) {
        if (context != null && !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_is_already_get_dual_sim_info", false)) {
            if (Build.VERSION.SDK_INT >= 22) {
                SubscriptionManager subMgr = (SubscriptionManager) context.
                        getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                int subCount = subMgr.getActiveSubscriptionInfoCount();
                if (subCount > 1) {
                    Analytics.logEvent(context,
                            "dual_sim_phone_5.1_para", Build.BRAND + " " + Build.MODEL);
                }
            }
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("pref_is_already_get_dual_sim_info", true).commit();
        }
    }

    /**
     * Keeps the last N characters for the listed country codes, where N runs from 11 down to 6 by
     * group, and only when the number is at least that long. Example: "us" with "+15551234567" (12
     * characters) keeps "5551234567". Codes not in any group, or numbers too short for their
     * group, drop the first 4 characters once the length is above 4. Example: "+4412345" becomes
     * "2345".
     */
    public static String trimPhoneNumber(String countryCode, String number) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(number)) {
            return number;
        }
        if (((countryCode.equals("cn")) || (countryCode.equals("jp"))
                || (countryCode.equals("gb")) || (countryCode.equals("kr")))
                && (number.length() >= 11)) {
            number = number.substring(number.length() - 11, number.length());
        } else if (((countryCode.equals("us")) || (countryCode.equals("de")) || (countryCode.equals("in"))
                || (countryCode.equals("au")) || (countryCode.equals("tw")) || (countryCode.equals("th"))
                || (countryCode.equals("ch")) || (countryCode.equals("fr")) || (countryCode.equals("be"))
                || (countryCode.equals("ph")) || (countryCode.equals("dz")) || (countryCode.equals("it")))
                && (number.length() >= 10)) {
            number = number.substring(number.length() - 10, number.length());
        } else if (((countryCode.equals("nz")) || (countryCode.equals("es"))
                || (countryCode.equals("se"))) && (number.length() >= 9)) {
            number = number.substring(number.length() - 9, number.length());
        } else if (((countryCode.equals("hk")) || (countryCode.equals("no"))
                || (countryCode.equals("sg")) || (countryCode.equals("dk"))) && (number.length() >= 8)) {
            number = number.substring(number.length() - 8, number.length());
        } else if (((countryCode.equals("ca")) || (countryCode.equals("ae"))
                || (countryCode.equals("mx")) || (countryCode.equals("my"))) && (number.length() >= 7)) {
            number = number.substring(number.length() - 7, number.length());
        } else if ((countryCode.equals("nl")) && (number.length() >= 6)) {
            number = number.substring(number.length() - 6, number.length());
        } else if (number.length() > 4) {
            // The first 4 characters are dropped as they are, whatever characters they hold.
            number = number.substring(4);
        }
        return number;
    }

    /**
     * Returns "Name vVersion" from the package's label and versionName, or "" if lookup fails.
     */
    public static String getAppVersionLabel(Context context) {
        String returnValue = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            String version = packageInfo.versionName;
            String appName = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
            returnValue = appName + " v" + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Window.setStatusBarColor exists only from API 21, so callers must check the version, as
     * applyThemeBackground does.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        int statusBarColor = darkenColor(color);
        activity.getWindow().setStatusBarColor(statusBarColor);
    }

    /**
     * Scales each channel to 80%, rounds down, and returns an opaque colour. Example: 0xFF267EBE
     * has channels 38, 126, 190, which become 30, 100, 152, giving 0xFF1E6498.
     */
    public static int darkenColor(int color) {
        double factor = 0.8;
        int r = (int) Math.floor(Color.red(color) * factor);
        int g = (int) Math.floor(Color.green(color) * factor);
        int b = (int) Math.floor(Color.blue(color) * factor);

        return Color.rgb(r, g, b);
    }

    /**
     * Returns true when there is no network, after showing a long toast; returns false silently
     * otherwise.
     */
    public static boolean checkNetworkAndToast(Context context) {
        boolean isNoNetwork = isNoNetwork(context);
        if (isNoNetwork) {
            Toast.makeText(context, context.getString(
                    R.string.network_unable_toast), Toast.LENGTH_LONG).show();
        }
        return isNoNetwork;
    }

    public static void copyToClipboard(Context context, String extractedText) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has a null label and holds the text as plain text.
        ClipData clip = ClipData.newPlainText(null, extractedText);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * The blocker's numbers as ":number:" entries, each with and without a leading "+", so a
     * caller can test an address with contains(":" + address + ":").
     */
    public static String getBlockAddresses(Context context) {
        StringBuilder addresses = new StringBuilder();
        for (BlacklistEntry entry : BlockerDatabase.getBlacklist()) {
            // Example: phone 123 adds ":123::+123:", so both "123" and "+123" can be tested with
            // contains.
            addresses.append(':').append(entry.phone).append("::+").append(entry.phone).append(':');
        }
        return addresses.toString();
    }

    /**
     * The avatar colour used when random avatar colours are off: the theme colour.
     */
    public static int getAvatarColor(Context context) {
        return getThemeColor(context);
    }

}
