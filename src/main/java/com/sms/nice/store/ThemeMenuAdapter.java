package com.sms.nice.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of a theme's menu (apply, share, rate, uninstall); each row's tag is its text.
 */
public class ThemeMenuAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<String> items;

    public ThemeMenuAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        // The list is kept as given; changes to it show after notifyDataSetChanged.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position; rows are told apart by their text.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform row's root is a TextView, hence the cast below.
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String text = items.get(position);
        ((TextView) convertView).setText(text);
        // Set on every bind, so a recycled row carries its current text.
        convertView.setTag(text);
        return convertView;
    }
}
