/*
 * Static helpers that send content-provider queries, writes and streams either to the URI as given
 * or to a slot-specific variant. When the authority looks like an SMS/MMS one, slot 1 is rewritten
 * to the matching "kk-…/private" authority and any other slot keeps the URI. SMS query results are
 * wrapped in a MultiCursor that tags each cursor with its slot id. Each write first sets MmsApp's
 * db-writing flag. Update and delete report a thrown exception as -1, so it can be told apart from
 * zero affected rows.
 */
package com.sms.nice.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.analytics.agent.Analytics;
import com.sms.nice.MmsApp;
import com.sms.nice.dualsim.DetectorFactory;
import com.sms.nice.util.MessageMover;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SmsMmsDbManager {
	public static boolean isSmsUri(Uri uri) {

		String authority = uri.getAuthority();
        // The authority must not be null, since calling methods on it would throw. Because
        // contains("sms") already matches "mms-sms", "kk-sms" and "kk-mms-sms", only "mms" and
        // "kk-mms" add matches beyond the first test.
        return authority.contains("sms") ||
			   authority.equals("mms") ||
			   authority.equals("mms-sms") ||
               authority.contains("kk-sms") ||
               authority.equals("kk-mms") ||
               authority.equals("kk-mms-sms");
	}

	/**
	 * Any URI whose text contains "private" anywhere is returned unchanged, so calling this twice
	 * has the same effect as calling it once.
	 */
	public static Uri toPrivateUri(Uri uri){
		if(uri == null) return null;
		if(uri.toString().contains("private")) return uri;
		String authority = uri.getAuthority();
		String path = uri.toString();
		if(authority.equals("sms")){
			path = path.replaceFirst("sms", "kk-sms/private");
		}else if(authority.equals("mms")){
			path = path.replaceFirst("mms", "kk-mms/private");
		}else if(authority.equals("mms-sms")){
			path = path.replaceFirst("mms-sms", "kk-mms-sms/private");
		}
		return Uri.parse(path);
	}

	/**
	 * Only a slot id of exactly 1 selects the private store; 0, 2 or any other value leaves the
	 * URI as it is.
	 */
	public static Uri resolveUri(Uri uri, int slotId){
		if(slotId == 1){
			return toPrivateUri(uri);
		}
		return uri;
	}

	public static int getPrivateFlag(Uri uri){
		return uri.toString().contains("/private") ? 1 : 0;
	}

	public static Uri toPublicUri(Uri uri){
		String authority = uri.getAuthority();
		String path = uri.toString();
		if(authority.equals("kk-sms")){
			path = path.replaceFirst("kk-sms/private", "sms");
		}else if(authority.equals("kk-mms")){
			path = path.replaceFirst("kk-mms/private", "mms");
		}else if(authority.equals("kk-mms-sms")){
			path = path.replaceFirst("kk-mms-sms/private", "mms-sms");
		}
		return Uri.parse(path);
	}

	public static Cursor query(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, int slotId) {
		// A null context falls back to the application context, so callers without a Context can
		// still query.
		if(context == null){
			context = MmsApp.getContext();
		}

		Cursor cursor = null;
		try {
			// Non-SMS URIs are queried directly and returned without a MultiCursor wrapper or slot
			// tag.
			if(!isSmsUri(uri)){
				return context.getContentResolver().query(uri, projection, selection, selectionArgs,
						sortOrder);
			}
			cursor = context.getContentResolver().query(resolveUri(uri, slotId), projection, selection, selectionArgs, sortOrder);
			if(cursor == null) return null;
			return new MultiCursor(new Cursor[] { cursor }, new int[] { slotId });
		} catch (Exception ex) {
			// Any failure, such as a projection naming a column the provider lacks, closes the
			// partial cursor. The query is then retried once with the default message columns
			// instead of the caller's projection.
			ex.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}

			// Retry with the default projection
			cursor = null;
			try {
				if(!isSmsUri(uri)){
					cursor = context.getContentResolver().query(uri,
							MessageMover.getMessageColumns(false), selection, selectionArgs,
							sortOrder);
				}else{
					cursor = context.getContentResolver().query(resolveUri(uri, slotId), MessageMover.getMessageColumns(false), selection, selectionArgs, sortOrder);
					if(cursor == null) return null;
					return cursor = new MultiCursor(new Cursor[] { cursor }, new int[] { slotId});
				}

			} catch (Exception e) {
				e.printStackTrace();
				cursor = null;
			}
			// Here the cursor is either the unwrapped non-SMS retry result or null after a second
			// failure.
			return cursor;
		}
	}

	/**
	 * This changes the array in place. Each entry equal to simColumn becomes "sim_id AS
	 * simColumn", so the private store's sim_id can be read under the detector's column name.
	 */
	private static void addSimIdColumn(String [] projection, String simColumn){
		if(projection != null){
			for(int i=0; i < projection.length; i++){
				if(projection[i].equals(simColumn)){
					projection[i] = "sim_id AS " + simColumn;
				}
			}
		}
	}

	public static Cursor queryBoth(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, int slot1Id, int slot2Id) {
		Cursor primaryCursor = null;
		Cursor secondCursor = null;

		try {
			if(!isSmsUri(uri)){
				return null;
			}else{
				//alias 'sim_id' as the sim column in the projection
				String[] p1 = projection == null ? null : projection.clone();
				String[] p2 = projection == null ? null : projection.clone();
				if(DetectorFactory.getDetector(context.getApplicationContext()) != null) {
					String simColumn = DetectorFactory.getDetector(context.getApplicationContext()).getSimIdColumn();
					if (simColumn != null) {
						// The alias is added only for a slot whose id is 1, meaning a slot whose
						// query goes to the private store.
						if (slot1Id == 1) {
							addSimIdColumn(p1, simColumn);
						}
						if (slot2Id == 1) {
							addSimIdColumn(p2, simColumn);
						}
					}
				}

				primaryCursor = context.getContentResolver().query(resolveUri(uri, slot1Id), p1, selection, selectionArgs, sortOrder);
				secondCursor = context.getContentResolver().query(resolveUri(uri, slot2Id), p2, selection, selectionArgs, sortOrder);
				// The cursor order is slot1 then slot2, each paired with its slot id. A slot whose
				// query returned null is left out, and if both are null the result is null.
				if(primaryCursor != null && secondCursor != null){
					return new MultiCursor(new Cursor[] { primaryCursor, secondCursor }, new int[] { slot1Id, slot2Id});
				}else if(primaryCursor != null && secondCursor == null){
					return new MultiCursor(new Cursor[] { primaryCursor }, new int[] { slot1Id});
				}else if(primaryCursor == null	&& secondCursor != null){
					return new MultiCursor(new Cursor[] { secondCursor }, new int[] { slot2Id});
				}else{
					return null;
				}
			}
		} catch (Exception ex) {
			// On any exception both partial cursors are closed, so none stays open when null is
			// returned.
			if(primaryCursor != null){
				primaryCursor.close();
				primaryCursor = null;
			}
			if(secondCursor != null){
				secondCursor.close();
				secondCursor = null;
			}
			Log.e("SmsMmsDbManager", "Catch a SQLiteException when query: ", ex);
			return null;
		}
	}


	public static int update(Context context, Uri uri, ContentValues values, String selection,
			String[] selectionArgs, int slot) {
		try {
			// The flag is set even for non-SMS URIs, and it is set before the write in case the
			// write throws.
			MmsApp.setDbWriting(true);
			if(!isSmsUri(uri)){
				return context.getContentResolver().update(uri, values, selection, selectionArgs);
			}else{
				int ret = context.getContentResolver().update(resolveUri(uri, slot), values, selection, selectionArgs);
				return ret;
			}
		} catch (Exception ex) {
			Log.e("SmsMmsDbManager", "Catch a SQLiteException when update: ", ex);
			return -1;
		}
	}


	public static int updateLogged(Context context, Uri uri, ContentValues values, String selection,
								 String[] selectionArgs, int slot, boolean log) {
		try {
			MmsApp.setDbWriting(true);
			if(!isSmsUri(uri)){
				return context.getContentResolver().update(uri, values, selection, selectionArgs);
			}else{
				int ret = context.getContentResolver().update(resolveUri(uri, slot), values, selection, selectionArgs);
				return ret;
			}
		} catch (Exception ex) {
			Log.e("SmsMmsDbManager", "Catch a SQLiteException when update: ", ex);
			// This behaves the same as update, but when log is true the failure is also passed to
			// logError with a label that holds the slot.
			if (log) logError("smsmmsdb" + slot + " update", uri, selection, ex);
			return -1;
		}
	}


	public static int delete(Context context, Uri uri, String selection, String[] selectionArgs,
			int slot) {
		try {
			MmsApp.setDbWriting(true);
			if(!isSmsUri(uri)){
				return context.getContentResolver().delete(uri, selection, selectionArgs);
			}else{
				int ret = context.getContentResolver().delete(resolveUri(uri, slot), selection, selectionArgs);
				return ret;
			}
		} catch (Exception ex) {
			Log.e("SmsMmsDbManager", "Catch a SQLiteException when delete: ", ex);
			return -1;
		}
	}

	/**
	 * Unlike update and delete, exceptions from the resolver are not caught here and reach the
	 * caller.
	 */
	public static Uri insert(Context context, Uri uri, ContentValues values, int slot) {
		MmsApp.setDbWriting(true);
		if(!isSmsUri(uri)){
			return context.getContentResolver().insert(uri, values);
		}else{
			Uri ret = context.getContentResolver().insert(resolveUri(uri, slot), values);
			return ret;
		}
	}

	/* Try to insert the values and retry with the fallback values if the insert
	 * failed. */
	public static Uri insertWithFallback(Context context, Uri uri, ContentValues cv, ContentValues cv2, int slot) {
		Uri ret = null;

		try {
			MmsApp.setDbWriting(true);
			if (!isSmsUri(uri)) {
				ret = context.getContentResolver().insert(uri, cv);
			} else {
				ret = context.getContentResolver().insert(resolveUri(uri, slot), cv);
				// A null result from the first insert leads to a retry with cv2 only on dual-SIM
				// devices. A thrown exception instead always retries with cv2, after recording two
				// analytics events.
				if (ret == null && DetectorFactory.isDualSim()) {
					ret = insertFallback(context, uri, cv2, slot);
				}
			}
		} catch (Exception ex) {
			Analytics.logEvent(context, "recv_sms_insert_db_err");
			Analytics.logEventWithValue(context, "recv_sms_insert_db_err", ex.toString());
			ret = insertFallback(context, uri, cv2, slot);
		}

		return ret;
	}

	/* Returns the given uri unchanged if the insert throws. */
	public static Uri insertFallback(Context context, Uri uri, ContentValues cv, int slot) {
		// The result starts as the input URI, so an insert that throws returns that non-null URI
		// rather than null.
		Uri ret = uri;

		try {
			MmsApp.setDbWriting(true);
			if (!isSmsUri(uri)) {
				ret = context.getContentResolver().insert(uri, cv);
			} else {
				ret = context.getContentResolver().insert(resolveUri(uri, slot), cv);
			}
		} catch (Exception ignored) { }

		return ret;
	}


	/**
	 * FileNotFoundException from the resolver propagates to the caller for both kinds of URI.
	 */
	public static OutputStream openOutput(Context context, Uri uri, int slot) throws FileNotFoundException {
		if(!isSmsUri(uri)){
			return context.getContentResolver().openOutputStream(uri);
		}else{
			OutputStream os = context.getContentResolver().openOutputStream(resolveUri(uri, slot));
			return os;
		}
	}

	public static InputStream openInput(Context context, Uri uri, int slot) throws FileNotFoundException {
		if(context == null){
			context = MmsApp.getContext();
		}
		boolean isSmsUri = isSmsUri(uri);
		// For non-SMS URIs every exception is swallowed and null is returned, while the SMS branch
		// lets FileNotFoundException propagate.
		if(!isSmsUri){
			InputStream is = null;
			try {
				is = context.getContentResolver().openInputStream(uri);
			} catch (Exception e) {

			}
			return is;
		}else{
			InputStream is = context.getContentResolver().openInputStream(resolveUri(uri, slot));
			return is;
		}
	}

	private static void logError(String label, Uri uri, String where, Exception e) {
		String uriString = "";
		if (uri != null) {
			uriString = " Uri:" + uri.toString();
		}

		if (where != null) {
			// A selection longer than 50 characters is cut to its first 50, so a 120-character
			// where clause contributes only its first 50 characters.
			if (where.length() > 50) {
				String whereString = uriString + " where:" + where.substring(0, 50);
			} else {
				String whereString = uriString + " where:" + where;
			}
		}
	}

}
