package com.sms.nice.data;

import android.database.Cursor;
import android.database.MergeCursor;

/**
 * The rows of several stores' cursors one after the other, each cursor with the slot (0 the
 * device's store, 1 the private one) it was read from.
 */
public class MultiCursor extends MergeCursor {
    /**
     * One slot per cursor, in the same order as the cursors handed to the constructor.
     */
    private final int[] slots;

    public MultiCursor(Cursor[] cursors, int[] slots) {
        super(cursors);
        this.slots = slots;
    }
}
