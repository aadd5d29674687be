package com.sms.nice.popup;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A context menu shown as a dialog for a long-pressed row: items are added as to a Menu, and a
 * tap on one runs its click listener and closes the dialog.
 */
public class ContextMenuPopup extends Dialog {
    private final MenuBuilder menu;

    /** The row's view, position and id name the row the menu is for; the items carry the work. */
    public ContextMenuPopup(Activity activity, View anchor, int position, long id) {
        super(activity);
        // Items collect in a MenuBuilder so callers can use the Menu API; nothing is laid out
        // until show().
        menu = new MenuBuilder(activity);
    }

    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return menu.add(groupId, itemId, order, titleRes);
    }

    public void setHeaderTitle(int titleRes) {
        setTitle(titleRes);
    }

    @Override
    public void show() {
        // Read once per show. The adapter and the click handler share this list, so a tapped index
        // names the row that was shown.
        final List<MenuItemImpl> items = menu.getVisibleItems();
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<MenuItemImpl>(getContext(), android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                // simple_list_item_1's root is a TextView, so the cast holds.
                TextView row = (TextView) super.getView(index, convertView, parent);
                MenuItemImpl item = getItem(index);
                row.setText(item.getTitle());
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
                // The padding is in pixels, not scaled for density.
                row.setCompoundDrawablePadding(16);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long rowId) {
                // Runs the item's own click listener or action; the dialog closes afterwards
                // whatever the item did.
                menu.performItemAction(items.get(index), 0);
                dismiss();
            }
        });
        // Each show builds a new list, so items added since the last show appear.
        setContentView(list);
        super.show();
    }
}
