/*
 * Writes text messages to XML backup files, read from the system SMS provider, from the app's own
 * sms table, or both. countItems sizes a backup mode, performBackup picks the sources, writeBackup
 * opens one file per source, writeToFile starts the document, and writeMessages emits an item
 * element per row. processedCount is shared across sources and calls, and setProgressDialog must
 * be called before performBackup because every row written updates the dialog.
 */
package com.sms.nice.backup;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;
import android.widget.Toast;

import com.sms.nice.R;
import com.sms.nice.provider.DatabaseHelperProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

public class XmlBackup extends BackupHandler {
	
	/**
	 * Column names shared by every query; writeMessages looks each one up by name, so their order
	 * here only sets the projection.
	 */
	private String[] smsColumns;
	
	/**
	 * The base constructor has already set backupDir before this body runs, so ensureBackupDir can
	 * create that folder at once.
	 */
	public XmlBackup(Context context) {
		this.context = context;
		smsColumns = new String[] { "address", "person", "date", "protocol", "read", "status", "type", "reply_path_present", "body", "locked", "error_code", "seen" };
		ensureBackupDir();
	}
	
	@Override
	public int countItems(BackupMode mode) {
		// Sums the rows each source of the mode would write: BACKUP_ORIGINAL skips the private
		// table, BACKUP_PRIVATE_BOX skips the provider, and any other mode counts both, e.g. 10
		// private rows plus 40 provider rows gives 50.
		int total = 0;
		Cursor cursor;
		
		if (mode != BackupMode.BACKUP_ORIGINAL) {
			SQLiteDatabase db = DatabaseHelperProvider.getInstance(context).getWritableDatabase();
			cursor = db.query("sms", smsColumns, null, null, null, null, null);
			if (cursor != null) {
				total += cursor.getCount();
				cursor.close();
			}
			
			db.close();
		}
		
		if (mode != BackupMode.BACKUP_PRIVATE_BOX) {
			ContentResolver contentResolver = context.getContentResolver();
			cursor = contentResolver.query(android.provider.Telephony.Sms.CONTENT_URI, smsColumns, null, null, null);
			if (cursor != null) {
				total += cursor.getCount();
				cursor.close();
			}
		}
		
		return total;
	}

	private void ensureBackupDir() {
		File file = new File(backupDir);
		if (!file.exists())
			file.mkdirs();
	}
	
	@Override
	public void performBackup(BackupMode mode) {
		// BACKUP_ALL writes two files in turn, provider messages first and then the private table;
		// errors that reach here are printed and dropped.
		try {
			if (mode == BackupMode.BACKUP_ALL) {
				writeBackup(BackupMode.BACKUP_ORIGINAL);
				writeBackup(BackupMode.BACKUP_PRIVATE_BOX);
			} else {
				writeBackup(mode);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes one file per call: provider messages go to sms_backup_file.xml and the private table
	 * to sms_backup_file_private.xml, replacing any earlier file of that name.
	 */
	private boolean writeBackup(BackupMode mode) {
		FileOutputStream fout = null;
		XmlSerializer serializer = Xml.newSerializer();
		Cursor cursor = null;
		File file;
		ContentResolver contentResolver;
		SQLiteDatabase db = null;

		try {
			switch (mode) {
				case BACKUP_ORIGINAL:
					contentResolver = context.getContentResolver();
					cursor = contentResolver.query(android.provider.Telephony.Sms.CONTENT_URI, smsColumns, null, null, null);
					
					file = new File(backupDir, "sms_backup_file.xml");
					fout = writeToFile(cursor, file, serializer);
					break;
				case BACKUP_PRIVATE_BOX:
					db = DatabaseHelperProvider.getInstance(context).getWritableDatabase();
					cursor = db.query("sms", smsColumns, null, null, null, null, null);

					file = new File(backupDir, "sms_backup_file_private.xml");
					fout = writeToFile(cursor, file, serializer);
					db.close();
					break;
			}

			// writeToFile leaves the root sms element open, so it is closed here and the document
			// ended before the stream is flushed and closed.
			serializer.endTag(null, "sms");
			serializer.endDocument();

			fout.flush();
			fout.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Posting to the main looper lets the failure toast show even when this runs on a
			// thread that has no looper of its own.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, context.getString(R.string.backup_failed), Toast.LENGTH_LONG).show();
				}
			});
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return true;
	}
	
	/**
	 * Opens the file, starts a UTF-8 standalone document with an open sms root, writes the rows,
	 * and returns the still-open stream for writeBackup to finish.
	 */
	private FileOutputStream writeToFile(Cursor cursor, File file, XmlSerializer serializer) throws IOException {
		FileOutputStream fout = new FileOutputStream(file);
		serializer.setOutput(fout, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "sms");
		
		writeMessages(cursor, fout, serializer);

		return fout;
	}
	
	private void writeMessages(Cursor cursor, FileOutputStream fout, XmlSerializer serializer)
			throws IOException {
		// An empty cursor makes moveToFirst false, so the file gets an sms root with no items.
		if (cursor.moveToFirst()) {
			do {
				String address = cursor.getString(cursor.getColumnIndex("address"));
			    // Each null column becomes an empty string, so every item carries all twelve
			    // attributes.
			    address = address == null ? "" : address;
			    
			    String person = cursor.getString(cursor.getColumnIndex("person"));
			    person = person == null ? "" : person;
			    
			    String date = cursor.getString(cursor.getColumnIndex("date"));
			    date = date == null ? "" : date;
			    
			    String protocol = cursor.getString(cursor.getColumnIndex("protocol"));
			    protocol = protocol == null ? "" : protocol;
			    
			    String read = cursor.getString(cursor.getColumnIndex("read"));
			    read = read == null ? "" : read;
			    
			    String status = cursor.getString(cursor.getColumnIndex("status"));
			    status = status == null ? "" : status;
			    
			    String type = cursor.getString(cursor.getColumnIndex("type"));
			    type = type == null ? "" : type;
			    
			    String replyPathPresent = cursor.getString(cursor.getColumnIndex("reply_path_present"));
			    replyPathPresent = replyPathPresent == null ? "" : replyPathPresent;
			    
			    String body = cursor.getString(cursor.getColumnIndex("body"));
			    body = body == null ? "" : body;
			    
			    String locked = cursor.getString(cursor.getColumnIndex("locked"));
			    locked = locked == null ? "" : locked;
			    
			    String errorCode = cursor.getString(cursor.getColumnIndex("error_code"));
			    errorCode = errorCode == null ? "" : errorCode;

			    String seen = cursor.getString(cursor.getColumnIndex("seen"));
			    seen = seen == null ? "" : seen;
			    
				serializer.startTag(null, "item");
				serializer.attribute(null, "address", address);
				serializer.attribute(null, "person", person);
				serializer.attribute(null, "date", date);
				serializer.attribute(null, "protocol", protocol);
				serializer.attribute(null, "read", read);
				serializer.attribute(null, "status", status);
				serializer.attribute(null, "type", type);
				serializer.attribute(null, "reply_path_present", replyPathPresent);
				// Only the body passes through escapeXml, e.g. the text a, U+0001, b is written as
				// ab.
				serializer.attribute(null, "body", escapeXml(body));
				serializer.attribute(null, "locked", locked);
				serializer.attribute(null, "error_code", errorCode);
				serializer.attribute(null, "seen", seen);
				serializer.endTag(null, "item");

				// The count is not reset between files or calls, so under BACKUP_ALL it keeps
				// rising through the second file.
				processedCount++;
				progressDialog.setProgress(processedCount);
				
			} while (cursor.moveToNext());
		}
	}
	
	// Keeps every character XML 1.0 allows in an attribute (the serializer escapes
	// markup); only the control characters it forbids, below a space other than
	// tab, newline and carriage return, are dropped, and so is a surrogate that is
	// not half of a pair (a pair, such as an emoji, stays).
	public static String escapeXml(String s) {
        StringBuffer stringBuffer = new StringBuffer();
        // Steps by code point: a surrogate pair advances i by two and is tested as one value above
        // 0xFFFF, while a lone surrogate keeps its own value and is skipped.
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            int ch = s.codePointAt(i);
            if ((ch >= ' ' || ch == '\t' || ch == '\n' || ch == '\r') && (ch < 0xD800 || ch > 0xDFFF)) {
                stringBuffer.appendCodePoint(ch);
            }
        }
        
        return stringBuffer.toString();
    }
	
	@Override
	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}
}
