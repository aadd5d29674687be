/*
 * Static helpers over three SQLite tables kept by the shared DatabaseHelper: blocked messages,
 * blacklisted phone numbers and blocked keywords. Every method takes DatabaseHelper.lock, opens
 * the writable database, runs one query, insert or delete, and closes the database in its finally
 * block, so no connection or cursor outlives a call. Errors are printed and turned into a default
 * result (0, false, or the rows read so far) instead of being thrown. isBlocked ties the tables
 * together by reading the whole blacklist and keyword list to decide whether a sender or text
 * should be blocked.
 */
package com.sms.nice.blocker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sms.nice.util.DatabaseHelper;

import java.util.ArrayList;

public class BlockerDatabase {
	/**
	 * Column names for an SMS row, held as instance fields, so a SmsColumns object must be created
	 * to read them.
	 */
	public static class SmsColumns {

		public String idColumn = "_id";
		public String typeColumn = "type";
		public String threadIdColumn = "thread_id";
		public String addressColumn = "address";
		public String dateColumn = "date";
		public String dateSentColumn ="date_sent";
		public String readColumn = "read";
		public String seenColumn = "seen";
		public String statusColumn = "status";
		public String subjectColumn = "subject";
		public String bodyColumn = "body";
		public String personColumn = "person";
		public String protocolColumn = "protocol";
		public String replyPathPresentColumn = "reply_path_present";
		public String serviceCenterColumn = "service_center";
		public String lockedColumn = "locked";
		public String subIdColumn = "sub_id";
		public String mtuColumn = "mtu";


		public String errorCodeColumn = "error_code";
		public String creatorColumn = "creator";
		public String simIdColumn = "sim_id";
	
	}
	
	/**
	 * One blacklist row; phone is stored with every non-digit removed by addBlacklistEntry.
	 */
	public static class BlacklistEntry {
		public String phone;
		public String name;
	}
	
	public static class KeywordEntry {
		public String keyword;
	}

	/**
	 * Tries to insert message into blocker_meaasge and returns its row id; if that insert returns
	 * -1 or throws, the mms values are inserted instead. The result is the new row id, -1 when the
	 * last insert that returned reported failure, or 0 when no insert returned at all. The early
	 * return still runs finally, so the database is closed on every path.
	 */
	public static long insertMessage(Context context, ContentValues message, ContentValues mms){
		SQLiteDatabase db = null;
		long id = 0;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				id = db.insert("blocker_meaasge", null, message);
				// Fall back to the second set of values when the first insert fails
				if(id != -1){
					return id;
				}
				id = db.insert("blocker_meaasge", null, mms);		
				
			}catch(Exception e){
				e.printStackTrace();
				// An exception from either insert above lands here, so mms is tried once more; db
				// is still null if opening failed, which makes this call throw and only be
				// printed.
				try{
					id = db.insert("blocker_meaasge", null, mms);
				}catch(Exception e2){
					e2.printStackTrace();
				}
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
		return id;
	}

	/**
	 * Counts rows by querying the whole table and reading the cursor's row count; returns 0 on any
	 * error.
	 */
	public static int getMessageCount(){

		SQLiteDatabase db = null;
		Cursor cursor = null;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				cursor = db.query("blocker_meaasge", null, null, null, null, null, null);
				int count = 0;
				if(cursor != null){
					count = cursor.getCount();
				}
				return count;
			}catch(Exception e){
				e.printStackTrace();
				return 0;
			}finally{
				if(cursor != null){
					cursor.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
	}

	public static class MessageEntry {
		public String id;
		public String address;
		public String body;
		public long date;
	}

	/**
	 * The blocked messages, newest first, for the blocker screen.
	 */
	public static ArrayList<MessageEntry> getMessages(){

		SQLiteDatabase db = null;
		Cursor cursor = null;
		synchronized(DatabaseHelper.lock){
			// Created inside the lock and before the try so the catch can still return the rows
			// collected before a failure.
			ArrayList<MessageEntry> messages = new ArrayList<MessageEntry>();
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				// Ties on date fall back to _id, so messages with equal timestamps keep a stable
				// order.
				cursor = db.query("blocker_meaasge", new String[]{"_id", "address", "body", "date"},
						null, null, null, null, "date DESC, _id DESC");
				while(cursor.moveToNext()){
					MessageEntry entry = new MessageEntry();
					// The id is read as text so it can be passed directly to deleteMessage.
					entry.id = cursor.getString(0);
					entry.address = cursor.getString(1);
					entry.body = cursor.getString(2);
					entry.date = cursor.getLong(3);
					messages.add(entry);
				}
				return messages;
			}catch(Exception e){
				e.printStackTrace();
				return messages;
			}finally{
				if(cursor != null){
					cursor.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
	}

	public static boolean clearMessages(){
		
		SQLiteDatabase db = null;
		boolean retVal = false;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();
				int delCount = db.delete("blocker_meaasge", null, null);
				// True only when at least one row was removed, so clearing an already empty table
				// reports false.
				retVal = (delCount > 0) ? true : false;
			}
			catch(Exception e){
				e.printStackTrace();
			}
			finally{
				if(db != null){
					db.close();
				}
			}
			return retVal;
		}
	}

	public static boolean deleteMessage(String idString){

		SQLiteDatabase db = null;
		boolean retVal = false;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				String selection = " _id = ? ";
				String[] args = new String[]{idString};

				retVal = (db.delete("blocker_meaasge", selection, args) > 0) ? true : false;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
		return retVal;
	}
	
	
	// Blacklist table
	
	public static long addBlacklistEntry(BlacklistEntry entry){
		SQLiteDatabase db = null;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				values.put("name", entry.name);
				// Strips every non-digit, e.g. "+1 (555) 010-2000" becomes "15550102000", the form
				// isBlocked compares against; a null phone throws here, is printed, and nothing is
				// inserted.
				values.put("phone", entry.phone.replaceAll("\\D+",""));
				
				db.insert("blocker_blacklist", null, values);
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
    
		// The insert's row id is not passed on; callers always get 0.
		return 0;
	}
	
	public static ArrayList<BlacklistEntry> getBlacklist(){

		SQLiteDatabase db = null;
		Cursor cursor = null; //注意赋空值
		synchronized(DatabaseHelper.lock){
			ArrayList<BlacklistEntry> blacklist = new ArrayList<BlacklistEntry>();
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				cursor = db.query("blocker_blacklist", null, null, null, null, null, null);

				// Move to the first row before reading.
				cursor.moveToFirst();

				while(!cursor.isAfterLast()){
					BlacklistEntry entry = new BlacklistEntry();
					// Columns are read by position, so this relies on the table's first column
					// being phone and its second being name.
					entry.phone = cursor.getString(0);
					entry.name = cursor.getString(1);
					blacklist.add(entry);
					cursor.moveToNext();
				}

				return blacklist;
			}catch(Exception e){
				e.printStackTrace();
				return blacklist;
			}finally{
				if(cursor != null){
					cursor.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
	}

	/**
	 * static synchronized locks on the class, and getBlacklist and getKeywords then take
	 * DatabaseHelper.lock inside that lock. The number matches only when its digits equal a stored
	 * phone exactly, so "555-0100" matches a stored "5550100" but not "15550100"; a number with no
	 * digits matches nothing.
	 */
	public static synchronized boolean isBlocked(String number, String input){
		if(number != null){
			String number2 = number;
			number2 = number2.replaceAll("\\D+","");	
			// The blacklist is reread from the database on each call, as is the keyword list
			// below.
			for(BlacklistEntry entry : getBlacklist()){
				if(number2.length() > 0 && entry.phone.equals(number2)){
					Log.d("hj","is BlockBlackData");
					return true;
				}
			}
		}
		
		if(input != null){
			for(KeywordEntry entry : getKeywords()){
				// contains matches anywhere in the text and is case-sensitive, so keyword "win"
				// also blocks "window" but not "WIN".
				if(input.contains(entry.keyword)){
				    Log.d("hj","is BlockKeyWordData");
					return true;
				}
			}
		}
		return false;
	}

	public static boolean removeBlacklistEntry(String phone){

		SQLiteDatabase db = null;
		boolean retVal = false;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				// Compared against the stored digits-only form, so callers must pass the phone as
				// getBlacklist returned it, not a formatted number.
				String selection = " phone = ? ";
				String[] args = new String[]{phone};
				retVal = (db.delete("blocker_blacklist", selection, args) > 0) ? true : false;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
		return retVal;
	}
	
	// Keywords table 
	
	public static long addKeyword(KeywordEntry entry){
		SQLiteDatabase db = null;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();
				
				ContentValues values = new ContentValues();
				// Stored exactly as given, with no trimming or case folding, because isBlocked
				// matches it with a plain contains.
				values.put("keyword", entry.keyword);

				db.insert("blocker_keyword_list", null, values);
				
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
    
		// As in addBlacklistEntry, the row id is dropped and 0 is returned.
		return 0;
	}
	
	
    public static ArrayList<KeywordEntry> getKeywords(){

		SQLiteDatabase db = null;
		Cursor cursor = null; //注意赋空值
		synchronized(DatabaseHelper.lock){
			ArrayList<KeywordEntry> keywords = new ArrayList<KeywordEntry>();
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				cursor = db.query("blocker_keyword_list", null, null, null, null, null, null);

				// Move to the first row before reading.
				cursor.moveToFirst();

				while(!cursor.isAfterLast()){
					KeywordEntry entry = new KeywordEntry();
					entry.keyword = cursor.getString(0);

					keywords.add(entry);
					cursor.moveToNext();
				}

				return keywords;
			}catch(Exception e){
				e.printStackTrace();
				return keywords;
			}finally{
				if(cursor != null){
					cursor.close();
				}
				if(db != null){
					db.close();
				}
			}
		}
	}

    public static boolean removeKeyword(String keyword){

		SQLiteDatabase db = null;
		boolean retVal = false;
		synchronized(DatabaseHelper.lock){
			try{
				DatabaseHelper helper = DatabaseHelper.getInstance();
				db = helper.getWritableDatabase();

				String selection = " keyword = ? ";
				String[] args = new String[]{keyword};
				// Matches the stored keyword exactly, case included.
				retVal = (db.delete("blocker_keyword_list", selection, args) > 0) ? true : false;
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				if(db != null){
					db.close();
				}
			}
		}
		return retVal;
	}
    
}
