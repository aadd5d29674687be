package com.sms.nice.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.AbstractCursor;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A cursor allowing for selection queries to be merged, bound and easily scanned-through. Will
 * merge the databases in order, sorted by the column "normalized_date".
 *
 * Can also be limited to a maximum number of rows.
 */
public class DateMergeCursor extends AbstractCursor {
	private Context context;
	Uri notifyUri;
	private Cursor primaryCursor;
	private Cursor secondaryCursor;
	private ArrayList<RowRef> rows;
	private int mergedCount;
	private int limit;
	private boolean descending;
	private ContentObserver observer;

	/**
	 * source 1 means the primary cursor and 2 the secondary; position is the row index within that
	 * cursor.
	 */
	private class RowRef {
		int source;
		int position;

		public RowRef(int source, int position) { this.source = source; this.position = position; }
	}

	/**
	 * Instantiates a new date merge cursor based on two cursors that have date columns
	 * @param primaryCursor the first cursor to merge
	 * @param secondaryCursor the second cursor to merge
	 * @param descending when true, rows with the smaller date come first
	 * @param limit A maximum number of rows to return from the combined query.
	 */
	public DateMergeCursor(Cursor primaryCursor, Cursor secondaryCursor, boolean descending, int limit, Context context, Uri notifyUri) {
		this.context = context;
		this.primaryCursor = primaryCursor;
		this.secondaryCursor = secondaryCursor;
		this.notifyUri = notifyUri;
		rows = new ArrayList<RowRef>();
		this.descending = descending;
		this.limit = limit;

		// The merge runs eagerly, so all rows of both cursors are scanned once at construction.
		mergeCursors(primaryCursor, secondaryCursor, descending, limit);
	}

	private void mergeCursors(Cursor primaryCursor, Cursor secondaryCursor, boolean descending,
			int limit){
		rows.clear();
		// Perform merge sort
		boolean primary = primaryCursor != null && primaryCursor.moveToFirst();
		boolean secondary = secondaryCursor != null && secondaryCursor.moveToFirst();

		if (primary || secondary) {
			long primaryDate = 0;
			long secondaryDate = 0;
			int primaryDateColumn, secondaryDateColumn;
			try {
				// A null cursor has no date column; the other one's rows are taken alone. If a cursor
				// lacks "normalized_date", the method returns with no rows.
				primaryDateColumn = primaryCursor != null ? primaryCursor.getColumnIndexOrThrow("normalized_date") : -1;
				secondaryDateColumn = secondaryCursor != null ? secondaryCursor.getColumnIndexOrThrow("normalized_date") : -1;
			} catch (Exception e) {
				// A cursor lacks the date column
				String errorMessage = e.getMessage();
				if (errorMessage == null) {
					return;
				}
				return;
			}

			// Each pass emits a run from one cursor until the other side's current date wins; ties
			// go to primary because isOrdered uses <= and >=.
			while (primary || secondary) {
				if (primary && !secondary) {
					// Empty secondary query, so just add primaries
					while (primary) {
						RowRef row = new RowRef(1, primaryCursor.getPosition());
						rows.add(row);

						primary = primaryCursor.moveToNext();
					}
					break;
				}

				if (primary && secondary) {
					// Load the necessary date values to determine order
					primaryDate = primaryCursor.getLong(primaryDateColumn);
					secondaryDate = secondaryCursor.getLong(secondaryDateColumn);

					// Load primary rows while they come first
					while (isOrdered(primaryDate, secondaryDate, descending)) {
						RowRef row = new RowRef(1, primaryCursor.getPosition());
						rows.add(row);

						primary = primaryCursor.moveToNext();
						if (!primary) {
							break;
						}
						primaryDate = primaryCursor.getLong(primaryDateColumn);
					}
				}

				// After the primary run, secondary rows are taken while they sort before the
				// current primary date.
				if (primary) {
					// Load secondary rows until one is out of order
					while (!isOrdered(primaryDate, secondaryDate, descending)) {
						RowRef row = new RowRef(2, secondaryCursor.getPosition());
						rows.add(row);

						secondary = secondaryCursor.moveToNext();
						if (!secondary) {
							break;
						}
						secondaryDate = secondaryCursor.getLong(secondaryDateColumn);
					}
					// Restart so the primary-only or both-live branch is re-chosen with fresh
					// state.
					continue;
				}

				// Primary query exhausted, so just add secondaries
				while (secondary) {
					RowRef row = new RowRef(2, secondaryCursor.getPosition());
					rows.add(row);
					secondary = secondaryCursor.moveToNext();
				}
			}

			mergedCount = rows.size();
			// A limit of zero or less means no limit; limit 10 with 25 merged rows gives a count
			// of 10.
			this.limit = limit;
			return;
		}

		mergedCount = 0;
	}

	private boolean isOrdered(long firstId, long secondId, boolean d) {
		// Despite the flag's name, true keeps the smaller date first (ascending order).
		if(d) return firstId <= secondId;
		return firstId >= secondId;
	}

	private RowRef rowAt(int offset) {
		int count = getCount();
		// Out-of-range offsets return null, which cursorFor dereferences, so getters at an invalid
		// position throw NullPointerException.
		return (offset < 0 || offset >= count) ? null : rows.get(offset);
	}

	private Cursor cursorFor(RowRef r) {
		Cursor c;
		if (r.source == 1) {
			// Moving the underlying cursor is a side effect, so the sources must not be shared
			// with other readers.
			primaryCursor.moveToPosition(r.position);
			c = primaryCursor;
		} else {
			secondaryCursor.moveToPosition(r.position);
			c = secondaryCursor;
		}
		return c;
	}

	@Override
	public boolean requery() {
		if (primaryCursor != null) {
			primaryCursor.requery();
		}
		if (secondaryCursor != null) {
			secondaryCursor.requery();
		}
		rows.clear();
		// Requery rebuilds the row map, since positions in the requeried sources may change.
		this.mergeCursors(primaryCursor, secondaryCursor, descending, limit);
		return true;
	}

	@Override
	public String[] getColumnNames() {
		// Columns come from the primary cursor only, so both sources are expected to share a
		// layout.
		return primaryCursor != null ? primaryCursor.getColumnNames() : secondaryCursor.getColumnNames();
	}

	@Override
	public int getCount() {
		return limit > 0 && mergedCount > limit ? limit : mergedCount;
	}

	@Override
	public double getDouble(int column) {
		return cursorFor(rowAt(mPos)).getDouble(column);
	}

	@Override
	public float getFloat(int column) {
		return cursorFor(rowAt(mPos)).getFloat(column);
	}

	@Override
	public int getInt(int column) {
		return cursorFor(rowAt(mPos)).getInt(column);
	}

	@Override
	public long getLong(int column) {
		return cursorFor(rowAt(mPos)).getLong(column);
	}

	@Override
	public short getShort(int column) {
		return cursorFor(rowAt(mPos)).getShort(column);
	}

	@Override
	public String getString(int column) {
		return cursorFor(rowAt(mPos)).getString(column);
	}

	@Override
	public boolean isNull(int column) {
		return cursorFor(rowAt(mPos)).isNull(column);
	}

	@Override
	public void close(){
		// Unregisters before closing so the resolver no longer notifies a closed cursor.
		unregisterContentObserver(observer);
		if (primaryCursor != null) {
			primaryCursor.close();
			primaryCursor = null;
		}
		if (secondaryCursor != null) {
			secondaryCursor.close();
			secondaryCursor = null;
		}
		super.close();
	}

	@Override
	public void registerContentObserver(ContentObserver observer) {
		ContentResolver resolver = context.getContentResolver();
		if (notifyUri == null) {
			this.observer = null;
		} else {
			// Observes notifyUri and all its descendants; without notifyUri no observer is kept.
			resolver.registerContentObserver(notifyUri, true, observer);
			this.observer = observer;
		}
	}

	@Override
	public void unregisterContentObserver(ContentObserver observer){
		if (this.observer != null){
			ContentResolver resolver = context.getContentResolver();
			resolver.unregisterContentObserver(observer);
		}
		this.observer = null;
	}

	@Override
	public int getColumnIndex(String columnName) {
		if (primaryCursor != null)
			return primaryCursor.getColumnIndex(columnName);
		else if (secondaryCursor != null)
			return secondaryCursor.getColumnIndex(columnName);
		else
			return super.getColumnIndex(columnName);
	}

	@Override
	public int getColumnIndexOrThrow(String columnName) {
		if (primaryCursor != null)
			return primaryCursor.getColumnIndexOrThrow(columnName);
		else if (secondaryCursor != null)
			return secondaryCursor.getColumnIndexOrThrow(columnName);
		else
			return super.getColumnIndexOrThrow(columnName);
	}
}
