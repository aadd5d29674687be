/*
 * IconListAdapter preset with two rows: the select-top-text and select-bottom-text strings, each
 * with its matching icon.
 */
package com.sms.nice.ui;

import android.content.Context;

import com.sms.nice.R;

import java.util.ArrayList;
import java.util.List;

public class TextIconAdapter extends IconListAdapter {
    public TextIconAdapter(Context context) {
        super(context, buildItems(context));
    }

    /**
     * Static so the list can be built in the argument to the super constructor call; the order of
     * adds is the row order.
     */
    protected static List<IconItem> buildItems(Context context) {
        List<IconItem> items = new ArrayList<IconItem>(2);
        addItem(items, context.getString(R.string.select_top_text), R.drawable.ic_mms_text_top);
        addItem(items, context.getString(R.string.select_bottom_text), R.drawable.ic_mms_text_bottom);
        return items;
    }

    protected static void addItem(List<IconItem> items, String s, int icon) {
        items.add(new IconItem(s, icon));
    }
}
