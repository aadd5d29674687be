package com.sms.nice.smspopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.R;
import com.sms.nice.data.Recipient;
import com.sms.nice.privatebox.MoveThreadsTask;
import com.sms.nice.smspopup.provider.QuickTextProvider;
import com.sms.nice.smspopup.receiver.SmsReceiver;
import com.sms.nice.smspopup.services.SmsReceiverService;
import com.sms.nice.smspopup.services.SmsPopupUtilsService;
import com.sms.nice.smspopup.ui.QuickReplyActivity;
import com.sms.nice.smspopup.ui.SmsAdditionalAcivity;
import com.sms.nice.smspopup.ui.SmsPopupActivity;
import com.sms.nice.ui.ComposeMessageActivity;
import com.sms.nice.ui.ConversationListFragment;
import com.sms.nice.ui.HomeActionsTest;
import com.sms.nice.ui.QuickTextView;
import com.sms.nice.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Drives the quick reply from end to end: an SMS arrives, its popup opens, Reply opens the dialog,
 * and the dialog's service hands the reply to the shadow SmsManager.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {
    private static final String FROM = "+15550101";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        phone(app);
    }

    /** A phone: the SMS radio and its service, the device's SMS store and the quick texts. */
    static void phone(Application app) {
        // Marks the device as able to send and receive SMS, so code that checks this feature takes
        // its phone path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        // The static ISms binder is set to a null proxy, so calls through it return defaults
        // instead of reaching a service.
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
        // The provider is registered under every one of its authorities, so a query on any
        // telephony URI reaches it.
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        Robolectric.setupContentProvider(QuickTextProvider.class, QuickTextProvider.AUTHORITY);
        // Static fields outlive a test. Clearing the singleton makes the next use open the
        // database of this test's application.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        // These flags are static too; with either one left true, the app counts one of its screens
        // as being in front.
        ConversationListFragment.conversationListVisible = false;
        ComposeMessageActivity.composerVisible = false;
    }

    /** The radio delivers an SMS; the service stores it and what it starts (the popup) is returned. */
    static Intent receive(Application app, String from, String text) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        new SmsReceiver().onReceive(app, IncomingSms.deliver(from, text));
        // The receiver only starts the service. Building the service from that started intent runs
        // the command the system would run.
        SmsReceiverService service = Robolectric.buildService(SmsReceiverService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // The service works on its own looper, held in the field mServiceLooper. Idling that
        // looper runs the queued work; the main looper is idled after it, because it runs what the
        // work posted.
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** An SMS arrives, its popup opens and its Reply opens the quick reply dialog. */
    private Dialog openQuickReply() {
        SmsPopupActivity popup = Robolectric.buildActivity(SmsPopupActivity.class,
                receive(app, FROM, "Are you coming?")).setup().get();
        popup.findViewById(R.id.popup_reply).performClick();
        // The popup does not open the dialog itself. It starts QuickReplyActivity, which is built
        // here from the intent it started.
        Intent reply = shadowOf(popup).getNextStartedActivity();
        assertEquals(QuickReplyActivity.class.getName(), reply.getComponent().getClassName());
        Robolectric.buildActivity(QuickReplyActivity.class, reply).setup();
        // The dialog is only the latest while nothing else opens one.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Column 0 is thread_id and column 1 is read; only messages from FROM are returned.
     */
    private Cursor inbox() {
        return app.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[] { "thread_id", "read" }, "address = ?", new String[] { FROM }, null);
    }

    private void send(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.QuickReplyEditText)).setText(text);
        dialog.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void replyIsSentToTheSenderKeptInItsThreadAndTheMessageIsRead() throws Exception {
        send(openQuickReply(), "On my way");
        runReplyService();

        ShadowSmsManager.TextMultipartParams sent =
                shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals(FROM, sent.getDestinationAddress());
        assertEquals("On my way", TextUtils.join("", sent.getParts()));
        // Fires the first sent intent with RESULT_OK, as the radio would after sending. The Sent
        // row checked below is only looked for after this and the idle that follows.
        sent.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        Cursor in = inbox();
        in.moveToFirst();
        long thread = in.getLong(0);
        // Replying marks the received message as read (read is 1).
        assertEquals(1, in.getInt(1));
        in.close();
        Cursor out = app.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                new String[] { "thread_id" }, "body = ?", new String[] { "On my way" }, null);
        assertEquals(1, out.getCount());
        out.moveToFirst();
        // The reply is kept in the same thread as the message it answers.
        assertEquals(thread, out.getLong(0));
        out.close();
    }

    @Test
    public void aReplyAfterTheThreadMovedIntoTheBoxIsKeptInItsPrivateThread() throws Exception {
        Dialog dialog = openQuickReply();
        // The thread is moved into the private box while the dialog is still open, so the reply is
        // sent after the move.
        new MoveThreadsTask(app, new ArrayList<Recipient>(Collections.singletonList(Recipient.get(FROM, false))),
                true, null).execute();
        HomeActionsTest.settle();
        send(dialog, "Thanks, got it");
        runReplyService();

        // No message from FROM is left in the public store, and that includes the reply.
        assertEquals(0, HomeActionsTest.count(Telephony.Sms.CONTENT_URI, "address = '" + FROM + "'"));
        Cursor thread = app.getContentResolver().query(Uri.parse("content://kk-sms/private"),
                new String[] { "thread_id" }, "address = ?", new String[] { FROM }, "_id");
        // Two rows: the received message and the reply, ordered by _id. Their thread ids are
        // equal, so the reply joined the moved thread and did not start a new one.
        assertEquals(2, thread.getCount());
        thread.moveToFirst();
        long first = thread.getLong(0);
        thread.moveToLast();
        assertEquals(first, thread.getLong(0));
        thread.close();
    }

    /** The quick reply's work runs: the reply is queued and handed on to be sent. */
    private void runReplyService() {
        // Only the next started service is taken, so the reply's service must be the first one
        // started since the last check.
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(SmsPopupUtilsService.class.getName(), work.getComponent().getClassName());
        SmsPopupUtilsService service = Robolectric.buildService(SmsPopupUtilsService.class, work)
                .create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onACdmaPhoneWithSplitOnALongReplyGoesOutAsSeparateSms() {
        // The phone type is set before the settings screen opens and before the send, so both of
        // them see CDMA.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        SmsAdditionalAcivity settings = Robolectric.buildActivity(SmsAdditionalAcivity.class).setup().get();
        settings.findPreference(app.getString(R.string.pref_split_message_key))
                .performClick(settings.getPreferenceScreen());
        // 200 'a' characters: the null chars of a new array are replaced. One GSM 7-bit SMS holds
        // 160 characters and each part of a split message holds 153, so divideMessage returns 153
        // + 47, that is 2 parts.
        String reply = new String(new char[200]).replace('\0', 'a');
        // the SmsManager outlives a test: earlier tests' sends are forgotten
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();

        send(openQuickReply(), reply);
        runReplyService();

        List<String> parts = SmsManager.getDefault().divideMessage(reply);
        assertEquals(2, parts.size());
        // With splitting on, each part goes out as its own single text. The last single send
        // carries part 2, and no multipart send happens.
        assertEquals(parts.get(1), shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void onATwoSimPhoneTheSecondSimButtonSendsOnSlotTwo() {
        // The pref is written before the dialog opens. With dual SIM on, the dialog's single send
        // button is expected to be hidden.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_enable_dual_sim", true).commit();
        Dialog dialog = openQuickReply();
        assertEquals(View.GONE, dialog.findViewById(R.id.send_button).getVisibility());
        ((EditText) dialog.findViewById(R.id.QuickReplyEditText)).setText("On my way");
        dialog.findViewById(R.id.send_button_sim2).performClick();

        // Slot ids count from 0, so SIM 2 is 1. The default of -1 would show that the extra is
        // missing.
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("com.sms.nice.smspopup.EXTRAS_SLOT_ID", -1));
    }

    @Test
    public void anEmptyReplyIsNotSent() {
        send(openQuickReply(), "");

        // An empty reply starts no service and shows a toast instead.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(app.getString(R.string.quickreply_nomessage_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPresetTextFillsTheReplyBox() {
        Dialog reply = openQuickReply();
        // The preset list opens a second dialog. From here on, getLatestDialog returns that
        // dialog, while the variable reply keeps the first one.
        reply.findViewById(R.id.PresetMessagesButton).performClick();

        ListView texts = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The expected text is the first row of the freshly set up QuickTextProvider.
        texts.performItemClick(null, 0, texts.getItemIdAtPosition(0));

        assertEquals("On my way", ((EditText) reply.findViewById(R.id.QuickReplyEditText)).getText().toString());
    }

    /**
     * Depth-first search of the view tree. It returns the first QuickTextView it finds, or null if
     * there is none.
     */
    private static QuickTextView find(View view) {
        if (view instanceof QuickTextView) {
            return (QuickTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                QuickTextView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
