package com.sms.nice.blocker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.R;
import com.sms.nice.smspopup.IncomingSms;
import com.sms.nice.util.DatabaseHelper;
import com.sms.nice.util.MessageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlockerActivityTest {
    private Context context;
    private BlockerActivity activity;

    @Before
    public void setUp() {
        // Drop the DatabaseHelper singleton so this test's new application opens its own database,
        // not the previous test's.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
        // The provider must answer on every authority, or the inbox inserts and queries in
        // receive() and inboxCount() find no provider.
        for (String a : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, a);
        }
        activity = Robolectric.setupActivity(BlockerActivity.class);
    }

    @Test
    public void blockedNumberAndKeywordKeepMessagesOutOfTheInboxUntilRemoved() {
        // One message is caught by the blacklisted number and one by the keyword, so the inbox
        // stays empty and the messages tab lists both.
        add(R.id.blocker_tab_blacklist, "+15550009");
        add(R.id.blocker_tab_keywords, "lottery");

        receive("+15550009", "Hi it is me");
        // This sender is not blacklisted; only the keyword "lottery" blocks it.
        receive("+15550001", "You won the lottery");
        assertEquals(0, inboxCount());
        tab(R.id.blocker_tab_messages);
        assertEquals(2, list().getCount());

        // Confirming a row on the messages tab removes that one blocked message, leaving 1.
        clickRow(0);
        assertEquals(1, list().getCount());
        shadowOf(activity).clickMenuItem(R.id.blocker_clear_messages);
        confirm();
        assertEquals(0, list().getCount());
        assertEquals(0, BlockerDatabase.getMessageCount());

        tab(R.id.blocker_tab_blacklist);
        // Removing the only blacklist entry lets the next SMS from that number reach the inbox.
        clickRow(0);
        assertEquals(0, BlockerDatabase.getBlacklist().size());
        receive("+15550009", "Hi again");
        assertEquals(1, inboxCount());
    }

    @Test
    public void emptyNumberIsNotAdded() {
        // Whitespace-only and empty input are both refused; neither the database nor the list
        // gains a row.
        add(R.id.blocker_tab_blacklist, "  ");
        add(R.id.blocker_tab_blacklist, "");
        assertEquals(0, BlockerDatabase.getBlacklist().size());
        assertEquals(0, list().getCount());
    }

    @Test
    public void homeScreenAddsTheSenderOnceAndBlocksItsNextSms() {
        receive("+15550007", "First");
        Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"thread_id"}, null, null, null);
        c.moveToFirst();
        long threadId = c.getLong(0);
        c.close();

        // Adding the same thread twice must still leave a single blacklist entry.
        MessageUtils.addConversationToBlocker(activity, threadId, false, 0);
        MessageUtils.addConversationToBlocker(activity, threadId, false, 0);
        assertEquals(1, BlockerDatabase.getBlacklist().size());

        // The next SMS from that sender is blocked: the inbox keeps only "First", and the blocker
        // holds one message.
        receive("+15550007", "Second");
        assertEquals(1, inboxCount());
        assertEquals(1, BlockerDatabase.getMessageCount());
    }

    private void tab(int id) {
        ((RadioGroup) activity.findViewById(R.id.blocker_tabs)).check(id);
    }

    private void add(int tabId, String text) {
        tab(tabId);
        ((EditText) activity.findViewById(R.id.blocker_input)).setText(text);
        activity.findViewById(R.id.blocker_add).performClick();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.blocker_list);
    }

    private void clickRow(int position) {
        // No row view is passed; the position doubles as the item id.
        list().performItemClick(null, position, position);
        confirm();
    }

    private void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Run the work the dialog queued on the main looper, so the list and database are updated
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void receive(String from, String text) {
        // The PDU from IncomingSms.pdu is in 3GPP format.
        SmsMessage sms = SmsMessage.createFromPdu(IncomingSms.pdu(from, text), "3gpp");
        MessageUtils.storeIncomingMessage(context, new SmsMessage[]{sms}, 0, 0, false, -1, null);
    }

    private int inboxCount() {
        Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
