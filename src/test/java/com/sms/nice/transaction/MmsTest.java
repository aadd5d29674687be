package com.sms.nice.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.telephony.TelephonyProvider;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduComposer;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.SendReq;
import com.sms.nice.R;
import com.sms.nice.data.Recipient;
import com.sms.nice.smspopup.services.SmsReceiverService;
import com.sms.nice.smspopup.util.ManageNotification;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.ComposeMessageActivityTest;
import com.sms.nice.util.DeviceCarrierInfo;
import com.sms.nice.util.MessageUtils;
import com.sms.nice.util.MmsAddressUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Robolectric tests of the MMS path: a WAP push is stored as a waiting notification, the download
 * is handed to SmsManager, and the retrieved message is stored, shown and notified. Another group
 * of tests covers how the MMS APN settings are chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class MmsTest {
    /**
     * This is the content location written into every notification. Tests compare the URL handed
     * to SmsManager for download against it.
     */
    private static final String LOCATION = "http://localhost/mms/T1";
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        for (String a : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, a);
        }
        // Cleared because a static operator name cached by an earlier test would otherwise win
        // over the name a later test sets on TelephonyManager.
        ReflectionHelpers.setStaticField(DeviceCarrierInfo.class, "cachedOperatorName", null);
        // SmsManager.getDefault() is shared, so this is reset to let assertNull see only the
        // downloads of the current test.
        smsManager().clearLastDownloadedMultimediaMessageParams();
    }

    /** m-notification-ind from +15550004: 20480 bytes waiting at LOCATION. */
    private static byte[] notificationInd() {
        // Headers are encoded as WSP fields: a field code with the high bit set, followed by its
        // value. Example: 0x8C is field 0x0C, and 0x82 is 130.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] from = "+15550004/TYPE=PLMN".getBytes();
        out.write(0x8C); out.write(0x82);                                  // message type 130
        out.write(0x98); out.write('T'); out.write('1'); out.write(0);      // transaction id
        out.write(0x8D); out.write(0x92);                                  // version 1.2
        // The value length covers the 0x80 address-present token, the address and the trailing 0.
        // With the 19-byte address this is 21.
        out.write(0x89); out.write(from.length + 2); out.write(0x80);      // from
        out.write(from, 0, from.length); out.write(0);
        out.write(0x8A); out.write(0x80);                                  // class personal
        // This is a long integer with a length of 2, followed by the bytes 0x50 0x00. 0x5000 is
        // 20480.
        out.write(0x8E); out.write(0x02); out.write(0x50); out.write(0x00);  // size 20480
        // The value length is 5: the 0x81 relative token plus a 3-byte long integer. 0x015180 is
        // 86400.
        out.write(0x88); out.write(0x05); out.write(0x81);                 // expiry in 86400 s
        out.write(0x03); out.write(0x01); out.write(0x51); out.write(0x80);
        out.write(0x83);                                                   // content location
        // The char count stands in for the byte count here, which holds only while LOCATION is
        // ASCII.
        out.write(LOCATION.getBytes(), 0, LOCATION.length()); out.write(0);
        return out.toByteArray();
    }

    private Uri deliverPush() {
        Intent push = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION);
        push.setType("application/vnd.wap.mms-message");
        push.putExtra("data", notificationInd());
        // as the system does: the receiver the manifest names for the push gets it
        ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(push, 0).get(0);
        // This checks that the manifest routes an MMS WAP push to PushReceiver, and not only that
        // the receiver works when called.
        assertEquals(PushReceiver.class.getName(), receiver.activityInfo.name);
        new PushReceiver().onReceive(context, push);
        // The rows are read straight after onReceive returns, so the receiver must have stored the
        // notification by then.
        Cursor c = context.getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI,
                new String[]{"_id", "m_type", "m_size", "ct_l", "st"}, null, null, null);
        try {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(130, c.getInt(1));
            assertEquals(20480, c.getInt(2));
            assertEquals(LOCATION, c.getString(3));
            Uri uri = Uri.withAppendedPath(Telephony.Mms.CONTENT_URI, c.getString(0));
            // The stored sender drops the "/TYPE=PLMN" suffix it carried in the PDU.
            assertEquals("+15550004", MmsAddressUtils.getAddress(context, uri));
            return uri;
        } finally {
            c.close();
        }
    }

    /**
     * The tests read 128 while a download waits and 129 once it has been handed to SmsManager.
     */
    private int state(Uri uri) {
        return column(uri, "st");
    }

    /**
     * This reads only the first row, so the query must return at least one. For Inbox.CONTENT_URI
     * that is the single message these tests create.
     */
    private int column(Uri uri, String name) {
        Cursor c = context.getContentResolver().query(uri, new String[]{name}, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    private ShadowSmsManager smsManager() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void pushStoresNotificationAndHandsDownloadToSystem() {
        Uri uri = deliverPush();
        assertEquals(LOCATION, smsManager().getLastDownloadedMultimediaMessageParams().getLocationUrl());
        assertEquals(129, state(uri));
    }

    /**
     * m-retrieve-conf from +15550004 holding "Hi" and a 120x80 PNG: composed as a send-req, whose
     * headers and body a retrieve-conf shares, under message type 132.
     */
    private byte[] retrieveConf() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // These are real PNG bytes, so the stored part decodes to a 120-pixel-wide bitmap, which a
        // later check relies on.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        PduBody body = new PduBody();
        // The text part goes first. The test that reads parts ordered by _id expects the picture
        // last.
        body.addPart(part("text/plain", "text.txt", "Hi".getBytes()));
        body.addPart(part("image/png", "pic.png", png.toByteArray()));
        SendReq req = new SendReq();
        req.setFrom(new EncodedStringValue("+15550004/TYPE=PLMN"));
        req.setTo(EncodedStringValue.extract("+15550001"));
        // PDU dates are in seconds, not milliseconds.
        req.setDate(System.currentTimeMillis() / 1000);
        req.setBody(body);
        byte[] pdu = new PduComposer(context, req).make();
        // The composer writes the message-type field first, so index 1 holds its value. 0x84 turns
        // the send-req into 132, a retrieve-conf.
        pdu[1] = (byte) 0x84;
        return pdu;
    }

    private static PduPart part(String type, String location, byte[] data) {
        PduPart part = new PduPart();
        part.setContentType(type.getBytes());
        part.setContentLocation(location.getBytes());
        part.setData(data);
        return part;
    }

    /** The system downloads the notified MMS into the app's file and reports it done. */
    private void download(byte[] pdu) throws Exception {
        ShadowSmsManager.DownloadMultimediaMessageParams params = smsManager().getLastDownloadedMultimediaMessageParams();
        // The PDU is written into the content URI the app passed to SmsManager, which is where the
        // system would put the download.
        OutputStream out = context.getContentResolver().openOutputStream(params.getContentUri());
        out.write(pdu);
        out.close();
        // Sending the app's PendingIntent with RESULT_OK stands for the system finishing the
        // download. Idling the main looper then lets the app process it.
        params.getDownloadedIntent().send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void retrievedMmsIsStoredWithItsPictureAndShowsInItsThread() throws Exception {
        deliverPush();
        download(retrieveConf());

        Cursor c = context.getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI,
                new String[]{"_id", "m_type", "thread_id"}, null, null, null);
        // Only one inbox row remains, so the retrieved message takes the place of its notification
        // rather than sitting beside it.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(132, c.getInt(1));
        Cursor parts = context.getContentResolver().query(Uri.parse("content://mms/" + c.getLong(0) + "/part"),
                new String[]{"ct"}, null, null, "_id");
        assertEquals(2, parts.getCount());
        parts.moveToLast();
        assertEquals("image/png", parts.getString(0));
        parts.close();
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, c.getLong(2), 0)).setup().get();
        c.close();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getMessageListView();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hi", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_view))
                .getText().toString());
        assertEquals(120, ComposeMessageActivityTest.pictureOf(activity, 0).getWidth());
    }

    @Test
    public void retrievedMmsBubbleTakesItsSendersAvatarColour() throws Exception {
        deliverPush();
        download(retrieveConf());
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, column(Telephony.Mms.Inbox.CONTENT_URI, "thread_id"), 0))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = activity.getMessageListView();
        // getChildAt only works once the list has laid out its rows, which setup() and idle()
        // bring about.
        View block = list.getChildAt(0).findViewById(R.id.message_block);
        assertEquals(new PorterDuffColorFilter(Recipient.get("+15550004", false).getColor(), PorterDuff.Mode.SRC_IN),
                block.getBackground().getColorFilter());
    }

    @Test
    public void retrievedMmsIsNotifiedAsAnSmsIs() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        deliverPush();
        download(retrieveConf());
        // Robolectric records started services without running them, so the service is built and
        // started by hand.
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(SmsReceiverService.class.getName(), started.getComponent().getClassName());
        SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class, started)
                .create().startCommand(0, 1).get();
        // The service handles its commands on its own looper, not the main one.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();

        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getNotification(ManageNotification.NOTIFICATION_ID);
        assertEquals("+15550004", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // the unread count of the messages' notification holds the MMS
        MessagingNotification.updateNewMessageIndicator(context, -2, false, 0);
        shown = shadowOf(manager).getNotification(MessagingNotification.NOTIFICATION_ID);
        assertEquals(1, shown.number);
        assertEquals("+15550004", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void autoRetrieveOffWaitsUntilSwitchedOn() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_key_mms_auto_retrieval", false).commit();
        Uri uri = deliverPush();
        assertNull(smsManager().getLastDownloadedMultimediaMessageParams());
        assertEquals(128, state(uri));

        // Switching auto retrieve on must start the download that was left waiting.
        Intent on = new Intent(TransactionService.ACTION_ENABLE_AUTO_RETRIEVE, null, context,
                TransactionService.class);
        Robolectric.buildService(TransactionService.class, on).create().startCommand(0, 1);
        assertEquals(LOCATION, smsManager().getLastDownloadedMultimediaMessageParams().getLocationUrl());
        assertEquals(129, state(uri));
    }

    @Test
    public void threadShowsTheWaitingMmsWithItsSizeAndADownloadButton() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_key_mms_auto_retrieval", false).commit();
        Uri uri = deliverPush();
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, column(uri, "thread_id"), 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.getMessageListView();
        View bubble = list.getAdapter().getView(0, null, list);
        // 20480 bytes shown in kilobytes: 20480 / 1024 = 20.
        String size = context.getString(R.string.message_size_label) + "20" + context.getString(R.string.kilobyte);
        assertTrue(((TextView) bubble.findViewById(R.id.date_view)).getText().toString().contains(size));
        View download = bubble.findViewById(R.id.btn_download_msg);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        assertEquals(LOCATION, smsManager().getLastDownloadedMultimediaMessageParams().getLocationUrl());
        assertEquals(129, state(uri));
    }

    @Test
    public void manualApnOfSettingsWins() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_key_used_mms_apn_setting", true)
                .putString("pref_key_mmsc_mms_apn_setting", "http://localhost/mmsc")
                .putString("pref_key_proxy_mms_apn_setting", "localhost")
                .putString("pref_key_port_mms_apn_setting", "8080").commit();
        // With pref_key_used_mms_apn_setting true, the MMSC, proxy and port come from these
        // preferences.
        ApnSettings apn = new ApnSettings(context, "internet", 0);
        assertEquals("http://localhost/mmsc", apn.getServiceCenter());
        assertEquals("localhost", apn.getProxy());
        assertEquals(8080, apn.getPort());
        assertEquals(0, apn.getApnLevel());
    }

    @Test
    public void knownCarrierWithoutApnGetsItsDefaults() {
        // No APN name is given, so the defaults come from the operator name alone.
        shadowOf(context.getSystemService(TelephonyManager.class)).setNetworkOperatorName("MetroPCS");
        ApnSettings apn = new ApnSettings(context, null, 0);
        assertEquals("http://mms.metropcs.net:3128/mmsc", apn.getServiceCenter());
        assertEquals("proxy.metropcs.net", apn.getProxy());
        assertEquals(3128, apn.getPort());
        // the MMSC is saved as the MMSC, not the proxy
        assertEquals("<null>http://mms.metropcs.net:3128/mmsc-3128", MessageUtils.getMmsApn(context, null));
    }

    @Test
    public void stateOutOfRangeIsRefused() {
        try {
            new TransactionState().setState(3);
            // This is reached only when setState accepts 3.
            assertTrue("state 3 accepted", false);
        } catch (IllegalArgumentException expected) {
        }
    }
}
