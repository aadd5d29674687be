package com.sms.nice.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DateMergeCursorTest {

    private static MatrixCursor messages(String prefix, long... dates) {
        // normalized_date is the column the merge orders by. body stays at index 0 for bodies().
        MatrixCursor c = new MatrixCursor(new String[] {"body", "normalized_date"});
        for (int i = 0; i < dates.length; i++) {
            c.addRow(new Object[] {prefix + i, dates[i]});
        }
        return c;
    }

    private static String bodies(Cursor c) {
        StringBuilder sb = new StringBuilder();
        // bodies() consumes the cursor from its current position, so each cursor is read only
        // once.
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void mergesNewestFirstWithTiesToPrimaryAndLimit() {
        // SMS and MMS of a thread, each sorted newest first, as the thread query gives them.
        Cursor merged = new DateMergeCursor(messages("s", 50, 30, 10), messages("m", 40, 30, 5),
                false, 0, RuntimeEnvironment.getApplication(), null);
        // Merged dates run 50, 40, 30, 30, 10, 5. On the tie at 30 the first (primary) source's s1
        // comes before m1.
        assertEquals("s0 m0 s1 m1 s2 m2", bodies(merged));

        Cursor limited = new DateMergeCursor(messages("s", 50, 30, 10), messages("m", 40, 30, 5),
                false, 4, RuntimeEnvironment.getApplication(), null);
        // A limit of 4 keeps the four newest rows. With 0, as above, nothing is cut.
        assertEquals(4, limited.getCount());
        assertEquals("s0 m0 s1 m1", bodies(limited));
    }

    @Test
    public void oneMissingSourceKeepsTheOtherRows() {
        // DeleteCallback builds the merge when either source exists.
        Cursor merged = new DateMergeCursor(null, messages("m", 40, 20),
                false, 0, RuntimeEnvironment.getApplication(), null);
        // A null first source merges as if it were empty.
        assertEquals("m0 m1", bodies(merged));
    }
}
