/*
 * Settings screen for local backup, local restore and sending the backup files by email. Backup
 * and restore each go through a yes/no dialog, then run a BackupTask on the thread pool executor
 * with the chosen mode. backupPath is set in onCreate, and both the restore check and the email
 * attachments read it. Restore is refused with a toast when neither backup file exists.
 */
package com.sms.nice.ui.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.analytics.agent.Analytics;
import com.sms.nice.R;
import com.sms.nice.backup.BackupMode;
import com.sms.nice.backup.BackupTask;
import com.sms.nice.base.BasePreferenceActivity;

import java.io.File;
import java.util.ArrayList;

public class BackupRestorePreferenceActivity extends BasePreferenceActivity {

    private Preference localBackupPref;
    private Preference localRestorePref;
    private Preference emailBackupPref;

    /**
     * Stays null until showBackupPath runs from onCreate, which happens before any click can
     * arrive.
     */
    private String backupPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_backup_restore);

        initPreferences();

        showBackupPath();
    }

    private void initPreferences(){
        localBackupPref = (Preference) findPreference("pref_local_backup");
        localRestorePref = (Preference) findPreference("pref_local_restore");
        emailBackupPref = (Preference) findPreference("pref_backup_send_to_email");
    }

    private void showBackupPath(){
        // A fixed NiceSMS/backup folder on external storage; the backup summary shows this full
        // path.
        backupPath = Environment.getExternalStorageDirectory().getPath() + "/NiceSMS/backup";
        String summary = String.format(getString(R.string.pref_backup_local_summary), backupPath);
        localBackupPref.setSummary(summary);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if(preference == localBackupPref){
            confirmBackupOrRestore(BackupMode.BACKUP_ALL);
            Analytics.onEvent(this, "click_local_backup");
        }else if(preference == localRestorePref){
            // Restore goes ahead if either the plain or the private backup file exists. Returning
            // true here skips the superclass handling.
            if (!new File(backupPath, "sms_backup_file.xml").exists()
                    && !new File(backupPath, "sms_backup_file_private.xml").exists()) {
                Toast.makeText(this, R.string.no_backup_file, Toast.LENGTH_SHORT).show();
                return true;
            }
            confirmBackupOrRestore(BackupMode.RESTORE_ALL);
            Analytics.onEvent(this, "click_loccal_restore");
        }else if(preference == emailBackupPref){
            sendBackupByEmail(this);
            Analytics.onEvent(this, "click_send_backup_file_to_email");
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Attaches both backup file URIs as EXTRA_STREAM on an ACTION_SEND_MULTIPLE intent and opens
     * an app chooser. The recipient is the first Google account name when there is one, otherwise
     * null.
     */
    public void sendBackupByEmail(Context context) {
        ArrayList < Uri > uris = new ArrayList < Uri > ();
        final String fileName = "sms_backup_file.xml";
        final String p_file_name = "sms_backup_file_private.xml";
        File file = new File(backupPath, fileName);
        File p_file = new File(backupPath, p_file_name);
        if (file != null) {
            uris.add(Uri.fromFile(file));
        }
        if (p_file != null) {
            uris.add(Uri.fromFile(p_file));
        }
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        // The address is used only when an account exists and its name is non-empty; in every
        // other case EXTRA_EMAIL is null.
        String[] emailAddress = accounts != null && accounts.length > 0 && accounts[0] != null && !TextUtils.isEmpty(accounts[0].name) ?
            new String[] {accounts[0].name}: null;
        Intent intent = null;
        try {
            intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE).setType("plain/text")
            .putExtra(Intent.EXTRA_EMAIL,emailAddress)
            .putExtra(Intent.EXTRA_SUBJECT,getString(R.string.send_backup_to_email_title))
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        context.startActivity(Intent.createChooser(intent,context.getString(R.string.send_email_using)));
    }

    public void runBackupTask(BackupMode backupMode){
        // Uses the shared thread pool instead of the serial default executor, and passes the task
        // a single true argument.
        new BackupTask(BackupRestorePreferenceActivity.this, backupMode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Boolean[] { true });
    }

    /**
     * Only BACKUP_ALL and RESTORE_ALL get a Yes button and a message; any other mode shows a
     * dialog with just No.
     */
    private void confirmBackupOrRestore(final BackupMode backupMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.confirm));
        if (backupMode == BackupMode.BACKUP_ALL) {
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    runBackupTask(BackupMode.BACKUP_ALL);
                }
            });

            builder.setMessage(getString(R.string.confirm_backup));
        } else if (backupMode == BackupMode.RESTORE_ALL) {
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    runBackupTask(BackupMode.RESTORE_ALL);
                }
            });

            builder.setMessage(getString(R.string.confirm_restore));
        }

        // No only dismisses the dialog, so nothing runs.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        builder.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart("BackupRestorePreferenceActivity");
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so the analytics page visit is closed whenever the
        // screen leaves the foreground.
        Analytics.onPageEnd("BackupRestorePreferenceActivity");
        Analytics.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
