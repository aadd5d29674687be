/*
 * Base for backup writers: the constructor fixes the backup folder under external storage, and the
 * fields hold the context, progress dialog and running item count a subclass uses while writing.
 */
package com.sms.nice.backup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

public abstract class BackupHandler {
	
	public Context context;
	public ProgressDialog progressDialog;
	public String backupDir;
	public int processedCount = 0;
	
	public BackupHandler() {
		super();
		initBackupDir();
	}
	
	public void initBackupDir() {
		backupDir = Environment.getExternalStorageDirectory().getPath() + "/NiceSMS" + "/backup";
	}

	public abstract int countItems(BackupMode mode);
	public abstract void performBackup(BackupMode mode);
	public abstract void setProgressDialog(ProgressDialog progressDialog);
}
