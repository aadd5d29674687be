package com.sms.nice.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.ui.settings.BackupRestorePreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J12 from the settings screen: back up the SMS to XML, restore them, mail the files. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /** address, body, date, read, type: two threads, received and sent; markup, a newline and an emoji kept. */
    private static final String[][] SMS = {
            {"+15550001", "Fish & chips <today>", "1000", "1", "1"},
            {"+15550001", "line one\nline two", "2000", "1", "2"},
            {"+15550001", "Hi \uD83D\uDE00", "3000", "0", "1"},
            {"+15550002", "Call me", "4000", "1", "2"},
            {"+15550002", "Sure", "5000", "0", "1"}};

    /**
     * The app's private box, restored from its own file.
     */
    private static final Uri PRIVATE = Uri.parse("content://kk-sms/private");

    private ContentResolver resolver;
    private File dir;

    @Before
    public void setUp() {
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Both backup files are written to and read from this folder.
        dir = new File(Environment.getExternalStorageDirectory(), "NiceSMS/backup");
    }

    @Test
    public void backupRestoreAndMailRoundTrip() throws Exception {
        for (String[] m : SMS) {
            ContentValues v = new ContentValues();
            v.put("address", m[0]);
            v.put("body", m[1]);
            v.put("date", Long.parseLong(m[2]));
            v.put("read", Integer.parseInt(m[3]));
            v.put("type", Integer.parseInt(m[4]));
            resolver.insert(Telephony.Sms.CONTENT_URI, v);
        }
        ContentValues secret = new ContentValues();
        secret.put("address", "+15550009");
        secret.put("body", "Secret");
        secret.put("date", 6000L);
        // One SMS in the private box goes to the private file, not the main one.
        resolver.insert(Uri.parse("content://kk-sms/private/inbox"), secret);
        BackupRestorePreferenceActivity screen = Robolectric.setupActivity(BackupRestorePreferenceActivity.class);

        choose(screen, "pref_local_backup");
        String xml = new String(Files.readAllBytes(new File(dir, "sms_backup_file.xml").toPath()), StandardCharsets.UTF_8);
        // The bodies' markup is escaped in the XML, so only elements match "<item ". Five items
        // split into six pieces.
        assertEquals(5, xml.split("<item ").length - 1);
        String privateXml = new String(Files.readAllBytes(new File(dir, "sms_backup_file_private.xml").toPath()), StandardCharsets.UTF_8);
        assertEquals(1, privateXml.split("<item ").length - 1);

        resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
        resolver.delete(PRIVATE, null, null);
        // The store is emptied, so every row after the restore comes from the files.
        assertEquals(0, rows(Telephony.Sms.CONTENT_URI).size() + rows(PRIVATE).size());
        choose(screen, "pref_local_restore");

        // Drops thread_id; the private SMS, stored without read and type, comes back as 0 and 1.
        assertEquals("+15550009|Secret|6000|0|1", rows(PRIVATE).get(0).replaceAll("\\|[^|]*$", ""));
        List<String> rows = rows(Telephony.Sms.CONTENT_URI);
        // All five are back, in date order from "date ASC".
        assertEquals(SMS.length, rows.size());
        Set<String> threads = new HashSet<String>();
        for (int i = 0; i < SMS.length; i++) {
            String row = rows.get(i);
            // Every field but thread_id matches; body markup, newline and emoji are kept.
            assertEquals(String.join("|", SMS[i]), row.substring(0, row.lastIndexOf('|')));
            // Number plus new thread id. Two distinct pairs mean each number got exactly one
            // thread.
            threads.add(SMS[i][0] + row.substring(row.lastIndexOf('|')));
        }
        assertEquals(2, threads.size());

        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference("pref_backup_send_to_email"));
        // The started chooser carries the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The main backup file is the first attachment.
        assertEquals(Uri.fromFile(new File(dir, "sms_backup_file.xml")), files.get(0));
    }

    @Test
    public void restoringWithoutBackupFileLeavesTheStore() throws Exception {
        // Removes files an earlier test may have left.
        new File(dir, "sms_backup_file.xml").delete();
        new File(dir, "sms_backup_file_private.xml").delete();
        ContentValues v = new ContentValues();
        v.put("address", "+15550003");
        v.put("body", "Kept");
        v.put("date", 7000L);
        resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, v);
        BackupRestorePreferenceActivity screen = Robolectric.setupActivity(BackupRestorePreferenceActivity.class);

        // No choose() call here: a missing file gives a toast rather than the Confirm dialog.
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference("pref_local_restore"));

        assertEquals("No backup file found", ShadowToast.getTextOfLatestToast());
        // The one SMS in the store is untouched.
        assertEquals(1, rows(Telephony.Sms.CONTENT_URI).size());
    }

    @Test
    public void backupIntoAnUnusableFolderSaysItFailed() throws Exception {
        dir.getParentFile().mkdirs();
        // An empty file where the folder should be makes the backup fail.
        Files.write(dir.toPath(), new byte[0]);
        BackupRestorePreferenceActivity screen = Robolectric.setupActivity(BackupRestorePreferenceActivity.class);

        choose(screen, "pref_local_backup");

        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupDropsHalfAnEmojiAndKeepsTheRest() throws Exception {
        ContentValues v = new ContentValues();
        v.put("address", "+15550003");
        // A lone high surrogate, half an emoji.
        v.put("body", "Cut emoji \uD83D");
        v.put("date", 8000L);
        resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, v);
        BackupRestorePreferenceActivity screen = Robolectric.setupActivity(BackupRestorePreferenceActivity.class);

        choose(screen, "pref_local_backup");
        resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
        choose(screen, "pref_local_restore");

        // Drops read, type and thread_id. The surrogate is gone, but the trailing space and the
        // date remain.
        assertEquals("+15550003|Cut emoji |8000", rows(Telephony.Sms.CONTENT_URI).get(0).replaceAll("(\\|[^|]*){3}$", ""));
    }

    /** Clicks the preference, answers Yes in the Confirm dialog, and waits until the task's progress dialog is gone. */
    private static void choose(BackupRestorePreferenceActivity screen, String key) throws InterruptedException {
        screen.onPreferenceTreeClick(screen.getPreferenceScreen(), screen.findPreference(key));
        // Runs the click's posted work so the Confirm dialog shows.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // AlertDialog's title lives under the appcompat id.
        assertEquals("Confirm", ((TextView) confirm.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The task runs off the main thread; the wait is capped at 500 rounds of 10 ms, 5 s.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the task outlasted the wait.
        assertFalse(progress.isShowing());
    }

    /** "address|body|date|read|type|thread_id" of every SMS, oldest first. */
    private List<String> rows(Uri store) {
        List<String> rows = new ArrayList<String>();
        // Numbers are read with getString, so they compare as text.
        Cursor c = resolver.query(store,
                new String[]{"address", "body", "date", "read", "type", "thread_id"}, null, null, "date ASC");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3)
                    + "|" + c.getString(4) + "|" + c.getString(5));
        }
        c.close();
        return rows;
    }
}
