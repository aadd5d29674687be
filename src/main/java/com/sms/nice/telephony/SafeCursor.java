/*
 * Wraps a Cursor so that closing, column lookup, counting and the move methods do not throw: each
 * override reports the failure to ErrorReporter and returns a neutral value instead. Reads such as
 * getString and getInt are not overridden and can still throw.
 */
package com.sms.nice.telephony;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.sms.nice.dualsim.log.ErrorReporter;

public class SafeCursor extends CursorWrapper {

    public SafeCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void close() {
        try {
            // Catches Throwable, so even errors raised while closing are reported and swallowed.
            super.close();
        } catch (Throwable x) {
            ErrorReporter.logError(x);
        }
    }

    @Override
    public int getColumnIndex(String columnName) {
        int result;
        try {
            result = super.getColumnIndex(columnName);
        } catch (Exception e) {
            ErrorReporter.logError(e);
            // -1 matches what a plain cursor returns for a missing column.
            result = -1;
        }
        return result;
    }

    @Override
    public int getCount() {
        try {
            return super.getCount();
        } catch (Throwable x) {
            ErrorReporter.logError(x);
        }
        // 0 makes a broken cursor look empty to callers that test getCount() > 0.
        return 0;
    }

    @Override
    public boolean moveToFirst() {
        boolean result;
        try {
            result = super.moveToFirst();
        } catch (Exception e) {
            ErrorReporter.logError(e);
            result = false;
        }
        return result;
    }

    @Override
    public boolean moveToNext() {
        boolean result;
        try {
            result = super.moveToNext();
        } catch (Exception e) {
            ErrorReporter.logError(e);
            result = false;
        }
        return result;
    }

    @Override
    public boolean moveToPosition(int position) {
        boolean result;
        try {
            result = super.moveToPosition(position);
        } catch (Exception e) {
            ErrorReporter.logError(e);
            result = false;
        }
        return result;
    }

}
