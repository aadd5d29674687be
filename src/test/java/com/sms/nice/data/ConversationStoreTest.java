package com.sms.nice.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.util.MessageMover;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ConversationStoreTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
    }

    /** A received SMS put into the device store; its thread's id. */
    public static long inbox(String address, String body, long date, int read) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        values.put("read", read);
        Uri uri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        Cursor c = context.getContentResolver().query(uri, new String[]{"thread_id"}, null, null, null);
        c.moveToFirst();
        long threadId = c.getLong(0);
        c.close();
        return threadId;
    }

    private int count(Uri uri, String selection, String[] args, int slot) {
        Cursor c = SmsMmsDbManager.query(context, uri, new String[]{"_id"}, selection, args, null, slot);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void threadsOfTwoNumbersWithSnippetsDatesAndUnread() {
        long a = inbox("+15550001", "Hello", 1000L, 0);
        inbox("+15550001", "Later", 3000L, 0);
        long b = inbox("+15550002", "Are you there", 2000L, 1);

        Cursor c = SmsMmsDbManager.query(context, Conversation.CONTENT_URI, Conversation.PROJECTION, null, null, "date DESC", 0);
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(a, c.getLong(0));
        assertEquals("Later", c.getString(c.getColumnIndex("snippet")));
        assertEquals(3000L, c.getLong(c.getColumnIndex("date")));
        assertEquals(0, c.getInt(c.getColumnIndex("read")));
        c.moveToNext();
        assertEquals("Are you there", c.getString(c.getColumnIndex("snippet")));
        assertEquals(1, c.getInt(c.getColumnIndex("read")));
        c.close();

        assertEquals(2, count(Telephony.Sms.CONTENT_URI, "thread_id=? AND read=0", new String[]{"" + a}, 0));
        Conversation conversation = Conversation.get(context, b, false);
        assertEquals("+15550002", conversation.getRecipients().get(0).getAddress());
        assertEquals("Are you there", conversation.getSnippet());
    }

    @Test
    public void newAddressGetsNewThreadAndSameRecipientsTheSameThread() {
        long a = inbox("+15550001", "Hello", 1000L, 0);
        assertEquals(a, Conversation.getOrCreateThreadId(context, "+1 555-0001", 0));
        long b = Conversation.getOrCreateThreadId(context, "+15550009", 0);
        assertNotEquals(a, b);
        long group1 = Conversation.getOrCreateThreadId(context, new HashSet<>(Arrays.asList("+15550001", "+15550009")), 0);
        long group2 = Conversation.getOrCreateThreadId(context, new HashSet<>(Arrays.asList("+15550009", "+15550001")), 0);
        assertEquals(group1, group2);
        assertTrue(group1 != a && group1 != b);
    }

    @Test
    public void deletingAThreadRemovesItsMessages() throws Exception {
        long a = inbox("+15550001", "Hello", 1000L, 0);
        long b = inbox("+15550002", "Other", 2000L, 0);
        final int[] deleted = {-1};
        Conversation.ConversationQueryHandler handler = new Conversation.ConversationQueryHandler(0) {
            @Override
            protected void onDeleteComplete(int token, Object cookie, int result) {
                deleted[0] = result;
            }
        };
        Conversation.startDelete(handler, 1, false, Arrays.asList(a));
        for (int i = 0; i < 100 && deleted[0] < 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, deleted[0]);
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "thread_id=?", new String[]{"" + a}, 0));
        assertNull(Conversation.get(context, a, false));
        assertNotNull(Conversation.get(context, b, false));
    }

    @Test
    public void threadMovedToPrivateStoreIsReadFromKkSms() {
        long a = inbox("+15550001", "Secret", 1000L, 1);
        inbox("+15550002", "Public", 2000L, 1);
        MessageMover.ProgressCallback callback = new MessageMover.ProgressCallback() {
            public void advance() { }
            public boolean isCancelled() { return false; }
            public void onFinished() { }
            public void setTotal(int i) { }
            public void updateProgress(int i, int i2) { }
        };
        ArrayList<Long> moved = MessageMover.processThreads(context, new ArrayList<>(Arrays.asList(a)), 0, 1, callback);

        assertEquals(Arrays.asList(a), moved);
        assertEquals(0, count(Telephony.Sms.CONTENT_URI, "body=?", new String[]{"Secret"}, 0));
        Cursor c = context.getContentResolver().query(Uri.parse("content://kk-sms/private"),
                new String[]{"address", "body"}, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("+15550001", c.getString(0));
        assertEquals("Secret", c.getString(1));
        c.close();
        assertEquals(1, count(Conversation.CONTENT_URI, null, null, 1));
        assertEquals(1, count(Conversation.CONTENT_URI, null, null, 0));
    }

    @Test
    public void uriMappingBetweenPublicAndPrivate() {
        Uri sms = Telephony.Sms.CONTENT_URI;
        Uri privateSms = SmsMmsDbManager.toPrivateUri(sms);
        assertEquals("content://kk-sms/private", privateSms.toString());
        assertEquals(1, SmsMmsDbManager.getPrivateFlag(privateSms));
        assertEquals(sms, SmsMmsDbManager.toPublicUri(privateSms));
        Uri thread = ContentUris.withAppendedId(Telephony.Threads.CONTENT_URI, 7);
        assertEquals("content://kk-mms-sms/private/conversations/7", SmsMmsDbManager.resolveUri(thread, 1).toString());
        assertEquals(thread, SmsMmsDbManager.resolveUri(thread, 0));
        assertEquals(0, SmsMmsDbManager.getPrivateFlag(thread));
    }
}
