package com.sms.nice.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.sms.nice.smspopup.provider.QuickTextProvider;

/**
 * The list of preset texts (QuickTextProvider): a tap hands the text to the QuickTextCallback and
 * runs the dismiss runnable. The view owns its cursor until closeCursor().
 */
public class QuickTextView extends ListView {

    public interface QuickTextCallback {
        void onQuickTextSelected(CharSequence quickText);
    }

    private QuickTextCallback callback;
    private Runnable dismissRunnable;
    private Cursor cursor;

    public QuickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Queried once when the view is built. The view owns this cursor until closeCursor().
        cursor = context.getContentResolver().query(QuickTextProvider.Columns.CONTENT_URI,
                new String[] { QuickTextProvider.Columns._ID, QuickTextProvider.Columns.QUICKTEXT },
                null, null, null);
        setAdapter(new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, cursor,
                new String[] { QuickTextProvider.Columns.QUICKTEXT }, new int[] { android.R.id.text1 }, 0));
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter item is the cursor moved to the tapped row.
                Cursor c = (Cursor) parent.getItemAtPosition(position);
                if (callback != null && c != null) {
                    callback.onQuickTextSelected(c.getString(c.getColumnIndex(QuickTextProvider.Columns.QUICKTEXT)));
                }
                // Dismissal happens on every tap, even when no callback is set or no row could be
                // read.
                if (dismissRunnable != null) {
                    dismissRunnable.run();
                }
            }
        });
    }

    public void setQuickTextCallBack(QuickTextCallback callback) {
        this.callback = callback;
    }

    public void setDismissRunnable(Runnable dismissRunnable) {
        this.dismissRunnable = dismissRunnable;
    }

    /**
     * The adapter still holds the cursor, so the list must not be shown after this. A second call
     * does nothing.
     */
    public void closeCursor() {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}
