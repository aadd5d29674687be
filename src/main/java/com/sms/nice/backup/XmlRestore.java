/*
 * Restores SMS messages from two XML files in backupDir, one for original messages and one for the
 * private box. countItems parses the files the mode asks for into lists kept in fields, and
 * performBackup then walks those lists, so it depends on countItems having run first. A message is
 * inserted only when no row with the same date, address and type already exists. Every message,
 * inserted or skipped, advances the shared progress dialog through the inherited processedCount.
 */
package com.sms.nice.backup;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.provider.DatabaseHelperProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlRestore extends BackupHandler {
	
	private ContentResolver contentResolver;
	private List<SmsRecord> originalMessages;
	private List<SmsRecord> privateBoxMessages;

	public XmlRestore(Context context) {
		this.context = context;
		contentResolver = this.context.getContentResolver();
	}
	
	@Override
	public int countItems(BackupMode mode) {
		int total = 0;
		
		// RESTORE_ORIGINAL skips the private file and RESTORE_PRIVATE_BOX skips the original one;
		// any other mode reads both.
		if (mode != BackupMode.RESTORE_ORIGINAL) {
			privateBoxMessages = readPrivateBackupFile(); //read private box backup
		}
		
		if (mode != BackupMode.RESTORE_PRIVATE_BOX) {
			originalMessages = readBackupFile(); //read original messages backup
		}
		
		// A missing file yields null and counts as 0. With 3 private and 5 original items,
		// RESTORE_ALL returns 8, and progress runs 1 to 3 in the private pass, then 4 to 8 in the
		// original pass, since processedCount is not reset between them.
		total += (privateBoxMessages != null ? privateBoxMessages.size() :  0);
		total += (originalMessages != null ? originalMessages.size() : 0);
		
		return total;
	}
	
	@Override
	public void performBackup(BackupMode mode) {
		// Private messages are restored before original ones; an exception escaping either pass is
		// printed and ends the restore there, skipping any pass not yet run.
		try {
			if (mode != BackupMode.RESTORE_ORIGINAL) {
				restorePrivateMessages(privateBoxMessages);
			}
			
			if (mode != BackupMode.RESTORE_PRIVATE_BOX) {
				restoreOriginalMessages(originalMessages);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setProgressDialog(ProgressDialog progressDialog) {
		this.progressDialog = progressDialog;
	}

	private void restoreOriginalMessages(List<SmsRecord> messages) {
		if (messages == null) {
			return;
		}
		
		for (SmsRecord message : messages) {
			// A match in the system SMS provider on date, address and type means the item is
			// skipped, so restoring the same file twice adds nothing the second time.
			Cursor cursorInbox = contentResolver.query(
					android.provider.Telephony.Sms.CONTENT_URI, new String[]{"_id"}, 
					"date = ? AND address = ? AND type = ?", 
					new String[]{message.getDate(), message.getAddress(), message.getType()}, null);
			
			if (false == cursorInbox.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put("address", message.getAddress());
				// Empty strings for person, protocol and reply_path_present are stored as null;
				// the other fields are stored exactly as read from the file.
				values.put("person", message.getPerson().equals("") ? null : message.getPerson());
				values.put("date", message.getDate());
				values.put("protocol", message.getProtocol().equals("") ? null : message.getProtocol());
				values.put("read", message.getRead());
				values.put("status", message.getStatus());
				values.put("type", message.getType());
				values.put("reply_path_present", message.getReplyPathPresent().equals("") ? null : message.getReplyPathPresent());
				values.put("body", message.getBody());
				values.put("locked", message.getLocked());
				values.put("error_code", message.getErrorCode());
				values.put("seen", message.getSeen());
				try {
					// A failed insert is printed and the loop moves on to the next message.
					SmsMmsDbManager.insert(context, android.provider.Telephony.Sms.Inbox.CONTENT_URI, values, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Counted whether or not it was inserted, so the bar reaches the total from
			// countItems.
			processedCount++;
			progressDialog.setProgress(processedCount);
			cursorInbox.close();
		}
	}
	
	private void restorePrivateMessages(List<SmsRecord> messages) {
		if (messages == null) {
			return;
		}
		
		// Duplicates are looked up in the sms table of the DatabaseHelperProvider database, while
		// the insert below goes through SmsMmsDbManager with flag 1.
		SQLiteDatabase db = DatabaseHelperProvider.getInstance(context).getWritableDatabase();

		for (SmsRecord message : messages) {
			Cursor cursor = db.query("sms", new String[]{"_id"}, 
                    "date = ? AND address = ? AND type = ?", 
                    new String[]{message.getDate(), message.getAddress(), message.getType()}, null, null ,null);
			
			if (false == cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put("address", message.getAddress());
				values.put("person", message.getPerson().equals("") ? null : message.getPerson());
				values.put("date", message.getDate());
				values.put("protocol", message.getProtocol().equals("") ? null : message.getProtocol());
				values.put("read", message.getRead());
				values.put("status", message.getStatus());
				values.put("type", message.getType());
				values.put("reply_path_present", message.getReplyPathPresent().equals("") ? null : message.getReplyPathPresent());
				values.put("body", message.getBody());
				values.put("locked", message.getLocked());
				values.put("error_code", message.getErrorCode());
				values.put("seen", message.getSeen());
				try {
					SmsMmsDbManager.insert(context, android.provider.Telephony.Sms.Inbox.CONTENT_URI, values, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			processedCount++;
			progressDialog.setProgress(processedCount);
			cursor.close();
		}
	}
	
	private List<SmsRecord> readBackupFile() {
		List<SmsRecord> messages = null;

		XmlPullParser xpp  = Xml.newPullParser();
		SmsRecord message = null;

		// A file that does not exist returns null rather than an empty list, so countItems counts
		// it as 0.
		File file = new File(backupDir, "sms_backup_file.xml");
		
		if (!file.exists()) {
			return null;
		}
		
		try {
			// The list is created on START_DOCUMENT, the first event the parser reports, so it
			// exists before any item closes.
			xpp.setInput(new FileInputStream(file), "UTF-8");
			
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						messages = new ArrayList<SmsRecord>();
						break;
						
					case XmlPullParser.START_TAG:
						// Attributes are read by position, not by name, so each item must carry
						// exactly this order: address, person, date, protocol, read, status, type,
						// reply_path_present, body, locked, error_code, seen. Other tags are
						// ignored.
						if ("item".equals(xpp.getName())) {
							message = new SmsRecord();
							message.setAddress(xpp.getAttributeValue(0));
							message.setPerson(xpp.getAttributeValue(1));
							message.setDate(xpp.getAttributeValue(2));
							message.setProtocol(xpp.getAttributeValue(3));
							message.setRead(xpp.getAttributeValue(4));
							message.setStatus(xpp.getAttributeValue(5));
							message.setType(xpp.getAttributeValue(6));
							message.setReplyPathPresent(xpp.getAttributeValue(7));
							message.setBody(xpp.getAttributeValue(8));
							message.setLocked(xpp.getAttributeValue(9));
							message.setErrorCode(xpp.getAttributeValue(10));
							message.setSeen(xpp.getAttributeValue(11));
						}
						break;
						
					case XmlPullParser.END_TAG:
						// A record joins the list only when its item tag closes.
						if ("item".equals(xpp.getName())) {
							messages.add(message);
							message = null;
						}
						
						break;
				}
				
				eventType = xpp.next();
			}
			
		} catch (FileNotFoundException e) {
			// A missing file leaves the messages read so far.
		} catch (XmlPullParserException e) {
			// On a parse or read error the items completed so far are returned, so a truncated
			// file still restores its leading items.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return messages;
	}
	
	private List<SmsRecord> readPrivateBackupFile() {
		List<SmsRecord> messages = null;

		XmlPullParser xpp  = Xml.newPullParser();
		SmsRecord message = null;

		// Same format and parsing as readBackupFile, but reads the private-box file.
		File file = new File(backupDir, "sms_backup_file_private.xml");

		if (!file.exists()) {
			return null;
		}
		
		try {
			xpp.setInput(new FileInputStream(file), "UTF-8");
			
			int eventType = xpp.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						messages = new ArrayList<SmsRecord>();
						break;
						
					case XmlPullParser.START_TAG:
						if ("item".equals(xpp.getName())) {
							message = new SmsRecord();
							message.setAddress(xpp.getAttributeValue(0));
							message.setPerson(xpp.getAttributeValue(1));
							message.setDate(xpp.getAttributeValue(2));
							message.setProtocol(xpp.getAttributeValue(3));
							message.setRead(xpp.getAttributeValue(4));
							message.setStatus(xpp.getAttributeValue(5));
							message.setType(xpp.getAttributeValue(6));
							message.setReplyPathPresent(xpp.getAttributeValue(7));
							message.setBody(xpp.getAttributeValue(8));
							message.setLocked(xpp.getAttributeValue(9));
							message.setErrorCode(xpp.getAttributeValue(10));
							message.setSeen(xpp.getAttributeValue(11));
						}
						break;
						
					case XmlPullParser.END_TAG:
						if ("item".equals(xpp.getName())) {
							messages.add(message);
							message = null;
						}
						
						break;
				}
				
				eventType = xpp.next();
			}
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return messages;
	}
}
