package com.sms.nice.lib.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of a drop-down menu, one per MenuItemData, showing its title.
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItemAdapter.MenuItemData> {

    public static class MenuItemData {
        public final int id;
        public final String title;
        public final boolean checked;

        public MenuItemData(int id, String title, boolean checked) {
            this.id = id;
            this.title = title;
            this.checked = checked;
        }

        @Override
        public String toString() {
            // ArrayAdapter shows each item's toString(), so the title is the row text.
            return title;
        }
    }

    public MenuItemAdapter(Context context, List<MenuItemData> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Checked items show through the activated state, which is visible only if the row's
        // background reacts to it.
        view.setActivated(getItem(position).checked);
        return view;
    }
}
