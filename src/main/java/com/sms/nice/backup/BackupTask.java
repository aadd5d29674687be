/*
 * Runs a backup or restore of SMS messages off the UI thread while a non-cancelable horizontal
 * progress dialog is shown. The mode picks the handler. The task asks the handler for an item
 * count to size the dialog, hands it the dialog to advance, then lets it do the work. After any
 * restore mode it retitles the dialog and runs two conversation deletes before the dialog is
 * dismissed.
 */
package com.sms.nice.backup;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.sms.nice.R;
import com.sms.nice.data.SmsMmsDbManager;

public class BackupTask extends AsyncTask<Boolean, Boolean, Boolean> {

	private Context context;
	private BackupMode mode;
	private ProgressDialog progressDialog;
	private BackupHandler handler;

    public BackupTask(Context context, BackupMode mode) {
    	this.context = context;
    	this.mode = mode;
    	// The three BACKUP_* modes get XmlBackup; every other mode, including each RESTORE_* one,
    	// gets XmlRestore.
    	if (mode == BackupMode.BACKUP_ALL || 
    			mode == BackupMode.BACKUP_ORIGINAL || 
    			mode == BackupMode.BACKUP_PRIVATE_BOX) {
    		handler = new XmlBackup(context);
    	} else {
    		handler = new XmlRestore(context);
    	}
    }

    protected void onPreExecute() { 
    	super.onPreExecute();
    	showProgressDialog();
    }

    protected Boolean doInBackground(Boolean... param) {
    	return runBackup(param);
    }

    protected void onPostExecute(Boolean resut) {
    	dismissProgressDialog(resut);
    }

    protected void onProgressUpdate(Boolean... param) {
    	updateProgress(param);
    }
    
    private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.setTitle(context.getString(R.string.progress));
		progressDialog.show();
    	
    }
    
    protected Boolean runBackup(Boolean... param) {
    	// countItems must come before performBackup: for a restore it is what loads the lists that
    	// performBackup writes, and its total becomes the maximum the handler's progress counts
    	// toward.
    	int total = this.handler.countItems(this.mode);
    	progressDialog.setMax(total);
    	handler.setProgressDialog(progressDialog);
    	handler.performBackup(this.mode);
    	
    	if (mode == BackupMode.RESTORE_ALL || 
    			mode == BackupMode.RESTORE_ORIGINAL || 
    			mode == BackupMode.RESTORE_PRIVATE_BOX) {
    		// Goes through onProgressUpdate so the retitle to the refreshing string happens on the
    		// UI thread before the deletes start.
    		publishProgress(true);
    		refreshThreads();
    	}
    	
    	return true;
    }
    
    protected void dismissProgressDialog(Boolean resut) {
        super.onPostExecute(resut);
        if(progressDialog != null) {
        	progressDialog.dismiss();
        }
    }
    
    protected void updateProgress(Boolean... param) {
    	super.onProgressUpdate(param);
    	if (param[0]) {
    		if(progressDialog != null) {
    			progressDialog.setTitle(context.getString(R.string.refreshing));
    		}
    	}
    }
    
    private void refreshThreads() {
        // Deletes on the conversations URI with id -1, flagged 0 and then 1, the same flags
        // restore passes for original and private-box inserts.
        Uri threadUri = ContentUris.withAppendedId(Uri.parse("content://sms/conversations/"), -1L);
        SmsMmsDbManager.delete(context, threadUri, null, null, 0);
        threadUri = ContentUris.withAppendedId(Uri.parse("content://sms/conversations/"), -1L);
        SmsMmsDbManager.delete(context, threadUri, null, null, 1);
    }
}
