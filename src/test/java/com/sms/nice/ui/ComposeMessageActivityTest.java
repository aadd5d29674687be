package com.sms.nice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.providers.telephony.TelephonyProvider;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.sms.nice.R;
import com.sms.nice.favourite.FavouriteDao;
import com.sms.nice.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Robolectric tests of the compose screen. The data comes from an in-process TelephonyProvider
 * that setUp seeds with a three-message thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
    /**
     * All seeded messages share this address, so they fall into one thread, and every send is
     * expected to go to it.
     */
    private static final String NUMBER = "5550100";
    private Context context;
    private long threadId;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A phone: the SMS radio and its service are there.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // The static sISms becomes a null proxy, so SMS calls on it return default values instead
        // of needing a bound service.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        // The provider is registered under every authority it lists, so SMS, MMS and thread URIs
        // all reach the same store.
        for (String a : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, a);
        }
        // Dates 1000, 2000 and 3000 fix the order as received, sent, received. The first test
        // expects view types 0, 1, 0 in that order.
        store(Telephony.Sms.Inbox.CONTENT_URI, "are you coming?", 1000);
        store(Telephony.Sms.Sent.CONTENT_URI, "yes, at eight", 2000);
        Uri last = store(Telephony.Sms.Inbox.CONTENT_URI, "see you then", 3000);
        // The provider assigns the thread id on insert, so it is read back from a stored row.
        Cursor c = context.getContentResolver().query(last, new String[]{"thread_id"}, null, null, null);
        c.moveToFirst();
        threadId = c.getLong(0);
        c.close();
    }

    private Uri store(Uri box, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", NUMBER);
        values.put("body", body);
        values.put("date", date);
        return context.getContentResolver().insert(box, values);
    }

    private ComposeMessageActivity open() {
        // setup() runs create through resume. Idling the main looper then lets posted list loading
        // finish before any assertion.
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, threadId, 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void send(ComposeMessageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText(text);
        activity.findViewById(R.id.send_button).performClick();
        // The send work is posted, so it has not run until the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows of uri whose body matches exactly.
     */
    private int count(Uri uri, String body) {
        Cursor c = context.getContentResolver().query(uri, new String[]{"_id"}, "body = ?", new String[]{body}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void openShowsTheThreadAsBubblesReceivedAndSentApart() {
        ComposeMessageActivity activity = open();
        ListAdapter adapter = activity.getMessageListView().getAdapter();

        // The three seeded messages and nothing else.
        assertEquals(3, adapter.getCount());
        String[] bodies = {"are you coming?", "yes, at eight", "see you then"};
        int[] types = {0, 1, 0};
        for (int i = 0; i < 3; i++) {
            View bubble = adapter.getView(i, null, activity.getMessageListView());
            assertTrue(bubble instanceof MessageListItem);
            assertEquals(types[i], adapter.getItemViewType(i));
            assertEquals(types[i] == 1, ((MessageListItem) bubble).getMessageItem().isSent());
            assertEquals(bodies[i], ((TextView) bubble.findViewById(R.id.text_view)).getText().toString());
        }
    }

    @Test
    public void sendHandsTheTextToSmsManagerAndTheSentBoxKeepsIt() throws Exception {
        ComposeMessageActivity activity = open();
        send(activity, "on my way");

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(NUMBER, sent.getDestinationAddress());
        assertEquals("on my way", TextUtils.join("", sent.getParts()));

        // The radio reports the part sent: the message moves to the sent box, its bubble with it.
        sent.getSentIntents().get(0).send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(Telephony.Sms.Sent.CONTENT_URI, "on my way"));
        ListAdapter adapter = activity.getMessageListView().getAdapter();
        // 3 seeded plus the new one. The new message is dated now, after 3000, so it sorts last,
        // at position 3.
        assertEquals(4, adapter.getCount());
        MessageListItem bubble = (MessageListItem) adapter.getView(3, null, activity.getMessageListView());
        assertTrue(bubble.getMessageItem().isSent() && !bubble.getMessageItem().isSending());
    }

    @Test
    public void aDelayedTextIsSentWhenDueAfterLeavingTheThread() throws Exception {
        // A delay of 2. The test then advances the clock by 2 seconds to see the text leave.
        com.sms.nice.util.BubbleUtil.setDelaySend(context, 2);
        org.robolectric.android.controller.ActivityController<ComposeMessageActivity> thread = Robolectric.buildActivity(
                ComposeMessageActivity.class, ComposeMessageActivity.createIntent(context, threadId, 0)).setup();
        ((EditText) thread.get().findViewById(R.id.embedded_text_editor)).setText("on my way");
        Object before = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        thread.get().findViewById(R.id.send_button).performClick();
        // The activity is destroyed before the delay runs out, so the pending send must outlive
        // it.
        thread.pause().stop().destroy();
        // The shadow keeps only the last params, so the same object means nothing was sent on
        // click.
        assertSame(before, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        // Advancing the main looper clock by 2 s fires the pending send.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("on my way", TextUtils.join("", sent.getParts()));
        sent.getSentIntents().get(0).send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(Telephony.Sms.Sent.CONTENT_URI, "on my way"));
    }

    /** Sends text in the thread and leaves it with Back, as its countdown runs. */
    private void sendAndLeave(long thread, String text) {
        org.robolectric.android.controller.ActivityController<ComposeMessageActivity> compose = Robolectric.buildActivity(
                ComposeMessageActivity.class, ComposeMessageActivity.createIntent(context, thread, 0)).setup();
        ((EditText) compose.get().findViewById(R.id.embedded_text_editor)).setText(text);
        compose.get().findViewById(R.id.send_button).performClick();
        compose.get().onBackPressed();
        compose.pause().stop().destroy();
    }

    @Test
    public void twoThreadsDelayedTextsAreEachSentAtTheirOwnTime() {
        com.sms.nice.util.BubbleUtil.setDelaySend(context, 2);
        sendAndLeave(threadId, "first");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A second thread for another number. Its countdown starts 1 s after the first one's.
        sendAndLeave(com.sms.nice.data.ConversationStoreTest.inbox("5550200", "hi", 4000, 1), "second");

        // at 2 s the first thread's timer sends only "first"; "second" leaves at 3 s, its own 2 s later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Only the last send is recorded, so "first" here also shows that "second" has not left
        // yet.
        assertEquals("first", TextUtils.join("",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("second", TextUtils.join("",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void anEmptyTextIsNotSent() {
        ComposeMessageActivity activity = open();
        // Both the SMS and the MMS records are captured, so the test proves that whitespace-only
        // text takes neither path.
        Object before = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        Object mmsBefore = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        send(activity, "   ");

        assertSame(before, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertSame(mmsBefore, shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams());
        // No bubble is added for the empty text.
        assertEquals(3, activity.getMessageListView().getAdapter().getCount());
    }

    /** The attachment panel's Picture: the picker answers with a 120x80 PNG. */
    private Uri attachPicture(ComposeMessageActivity activity, String name) throws Exception {
        return attachPicture(activity, name, 0);
    }

    /** Picks a picture through the panel item at position (0 Picture, 3 Slideshow). */
    public static Uri attachPicture(ComposeMessageActivity activity, String name, int position) throws Exception {
        File png = new File(activity.getCacheDir(), name + ".png");
        // A blank 120x80 image. pictureOf's callers check the width 120.
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.documentsui";
        picker.activityInfo.name = "com.android.documentsui.Picker";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), picker);
        activity.findViewById(R.id.attach_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The attachment panel's first page is child 0 of its view pager. The grid position
        // selects Picture or Slideshow.
        AttachmentSmileyLayout panels = (AttachmentSmileyLayout) activity.findViewById(R.id.attachment_smiley_layout);
        ((GridView) ((ViewGroup) panels.attachmentPanel.findViewById(R.id.view_pager)).getChildAt(0))
                .performItemClick(null, position, position);
        // Answers the started-for-result intent with the file URI, as a picker returning a PNG
        // would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setDataAndType(Uri.fromFile(png), "image/png"));
        return Uri.fromFile(png);
    }

    /** The picture the bubble at position shows, once its thumbnail has loaded. */
    public static Bitmap pictureOf(ComposeMessageActivity activity, int position) throws InterruptedException {
        View bubble = activity.getMessageListView().getAdapter().getView(position, null, activity.getMessageListView());
        ImageView image = (ImageView) bubble.findViewById(R.id.image_view);
        // The thumbnail loads asynchronously. This polls up to 100 times at 20 ms, about 2 s,
        // idling so the result can post. If the bitmap is still null, null is returned and the
        // caller's getWidth throws.
        for (int i = 0; i < 100 && ((BitmapDrawable) image.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The sent MMS's PDU, read from the file SmsManager was handed, and its stored parts. */
    public static SendReq sentPdu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSmsManager.SendMultimediaMessageParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        InputStream in = context.getContentResolver().openInputStream(sent.getContentUri());
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // Copies the PDU byte by byte from the content URI SmsManager was given.
        for (int b; (b = in.read()) >= 0; ) {
            pdu.write(b);
        }
        in.close();
        // the system sends it and reports the result: the MMS moves to the sent box
        sent.getSentIntent().send(context, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return (SendReq) new PduParser(pdu.toByteArray(), true).parse();
    }

    @Test
    public void aTextWithPicturesIsSentAsAnMmsAndItsBubbleShowsThePicture() throws Exception {
        ComposeMessageActivity activity = open();
        // The file size is kept so the PDU's image part can be checked for the same byte count.
        long png = new File(attachPicture(activity, "look").getPath()).length();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_attachment_view).getVisibility());
        send(activity, "Look");

        SendReq req = sentPdu();
        assertEquals(NUMBER, req.getTo()[0].getString());
        // Part 0 carries the text and part 1 the picture.
        assertEquals("Look", new String(req.getBody().getPart(0).getData()));
        assertEquals("image/png", new String(req.getBody().getPart(1).getContentType()));
        assertEquals(png, req.getBody().getPart(1).getData().length);
        // After an MMS send, the editor is cleared and the attachment preview hidden.
        assertEquals("", ((EditText) activity.findViewById(R.id.embedded_text_editor)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.image_attachment_view).getVisibility());
        ListAdapter adapter = activity.getMessageListView().getAdapter();
        assertEquals(4, adapter.getCount());
        MessageListItem bubble = (MessageListItem) adapter.getView(3, null, activity.getMessageListView());
        assertTrue(bubble.getMessageItem().isMms() && bubble.getMessageItem().isSent()
                && !bubble.getMessageItem().isSending());
        assertEquals("Look", ((TextView) bubble.findViewById(R.id.text_view)).getText().toString());
        assertEquals(120, pictureOf(activity, 3).getWidth());

        // two pictures: the slideshow item adds the second, the slideshow's Send sends them
        attachPicture(activity, "one");
        // "one" comes through Picture and "two" through Slideshow. With the text, the PDU has 3
        // parts.
        attachPicture(activity, "two", 3);
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("Two");
        activity.findViewById(R.id.send_slideshow_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        req = sentPdu();
        assertEquals(3, req.getBody().getPartsNum());
        assertEquals("image/png", new String(req.getBody().getPart(2).getContentType()));
        // Sorted by _id, so the last row is the slideshow MMS, the second in the sent box.
        Cursor c = context.getContentResolver().query(Telephony.Mms.Sent.CONTENT_URI, new String[]{"_id"},
                null, null, "_id");
        assertEquals(2, c.getCount());
        c.moveToLast();
        Cursor parts = context.getContentResolver().query(Uri.parse("content://mms/" + c.getLong(0) + "/part"),
                new String[]{"ct"}, null, null, null);
        assertEquals(3, parts.getCount());
        parts.close();
        c.close();
        // 3 seeded plus two MMS.
        assertEquals(5, adapter.getCount());
        assertEquals(120, pictureOf(activity, 4).getWidth());
    }

    @Test
    public void theSlideshowsSendTappedSendsBothPicturesAsOneMms() throws Exception {
        ComposeMessageActivity activity = open();
        attachPicture(activity, "one");
        attachPicture(activity, "two", 3);
        ShadowView.clickOn(activity.findViewById(R.id.send_slideshow_button));
        shadowOf(Looper.getMainLooper()).idle();

        SendReq req = sentPdu();
        // No text was typed, so the PDU holds only the two pictures.
        assertEquals(2, req.getBody().getPartsNum());
        assertEquals("image/png", new String(req.getBody().getPart(1).getContentType()));
    }

    @Test
    public void aTapOnAnMmsPictureViewsItsImagePart() throws Exception {
        ComposeMessageActivity activity = open();
        attachPicture(activity, "look");
        send(activity, "Look");
        sentPdu();
        android.widget.ListView list = activity.getMessageListView();
        // ListView children cover only the visible rows, so position 3 is offset by the first
        // visible position.
        ShadowView.clickOn(list.getChildAt(3 - list.getFirstVisiblePosition()).findViewById(R.id.image_view));
        shadowOf(Looper.getMainLooper()).idle();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        // The view intent's data is a stored part row, whose content type must match.
        Cursor part = context.getContentResolver().query(view.getData(), new String[]{"ct"}, null, null, null);
        part.moveToFirst();
        assertEquals("image/png", part.getString(0));
        part.close();
    }

    @Test
    public void aLongTextIsSplitIntoParts() {
        ComposeMessageActivity activity = open();
        // 40 copies of a 10-character piece make 400 characters, more than one SMS part holds.
        String text = TextUtils.join("", java.util.Collections.nCopies(40, "long text "));
        send(activity, text);

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertTrue(sent.getParts().size() > 1);
        // The parts rejoined equal the text, so splitting drops nothing.
        assertEquals(text, TextUtils.join("", sent.getParts()));
    }

    @Test
    public void theSmileyPanelInsertsASmileyIntoTheText() {
        ComposeMessageActivity activity = open();
        EditText editor = (EditText) activity.findViewById(R.id.embedded_text_editor);
        editor.setText("hi ");
        // Caret at the end; 3 is the length of "hi ".
        editor.setSelection(3);

        activity.findViewById(R.id.smiley_button).performClick();
        AttachmentSmileyLayout panels = (AttachmentSmileyLayout) activity.findViewById(R.id.attachment_smiley_layout);
        assertTrue(panels.isSmileyPanelShown());
        GridView grid = panels.smileyPanel.getGrid();
        grid.performItemClick(null, 0, 0);

        // Grid item 0 is inserted at the caret, after the existing text.
        assertEquals("hi \uD83D\uDE04", editor.getText().toString());
    }

    @Test
    public void aLongPressedMessageIsAddedToFavouritesWithItsDate() {
        // The cached DatabaseHelper is cleared, so it is built again for this test's application.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        ComposeMessageActivity activity = open();
        MessageListItem bubble = (MessageListItem) activity.getMessageListView().getAdapter()
                .getView(0, null, activity.getMessageListView());
        activity.onMessageLongPress(bubble, 0, bubble.getMessageItem());
        android.widget.ListView items = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Dialog item 2 is the entry that the assertions show stores the message as a favourite.
        items.performItemClick(null, 2, 2);

        FavouriteDao.FavouriteRecord record = FavouriteDao.queryAll().get(0);
        assertEquals("are you coming?", record.body);
        // The favourite keeps the message's millisecond date as a string: 1000.
        assertEquals("1000", record.date);
    }

    @Test
    public void theSignatureOfTheSettingsEndsASentText() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.pref_notif_signature_key), "-- Ann").commit();
        send(open(), "on my way");

        assertEquals("on my way -- Ann", TextUtils.join("",
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void aSearchResultOpensTheThreadAtItsMessage() {
        Cursor c = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"_id"},
                "body = ?", new String[]{"yes, at eight"}, null);
        c.moveToFirst();
        ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class,
                ComposeMessageActivity.createIntent(context, threadId, 0).putExtra("select_id", c.getLong(0)))
                .setup().get();
        c.close();

        // "yes, at eight" is second by date, so position 1 is selected.
        assertEquals(1, activity.getMessageListView().getSelectedItemPosition());
    }

    @Test
    public void onATwoSimPhoneTheChosenSimSendsTheText() {
        // Build values, the phone_msim service and the dual-SIM preference are all set before
        // open(). The test then expects a second-SIM send button.
        org.robolectric.shadows.ShadowBuild.setBrand("ZTE");
        org.robolectric.shadows.ShadowBuild.setModel("ZTE V956");
        org.robolectric.shadows.ShadowBuild.setHardware("qcom");
        org.robolectric.shadows.ShadowServiceManager.addBinderService("phone_msim",
                com.android.internal.telephony.msim.ITelephonyMSim.class,
                com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(new com.sms.nice.device.MSimPhoneService()));
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pref_enable_dual_sim", true).commit();
        ComposeMessageActivity activity = open();
        ((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("on sim 2");
        activity.findViewById(R.id.send_button_sim2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The second-SIM button sends through the SmsManager for subscription id 2.
        assertEquals(NUMBER, shadowOf(SmsManager.getSmsManagerForSubscriptionId(2))
                .getLastSentMultipartTextMessageParams().getDestinationAddress());
    }
}
