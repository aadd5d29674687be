/*
 * Backs a list whose rows show an icon and a text taken from IconItem values. getView inflates
 * icon_list_item only when no view is recycled and stores an IconViewHolder in the new view's tag,
 * so reused rows skip inflation. The holder finds its TextView and ImageView on first access and
 * caches them, so each lookup runs at most once per row view.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sms.nice.R;

import java.util.List;

/**
 * Adapter for a list of entries that each show an icon and a text.
 *
 * This adapter provides the view required to render each list entry.
 */

public class IconListAdapter extends ArrayAdapter<IconListAdapter.IconItem> {
    protected LayoutInflater inflater;
    /**
     * Overwritten on every getView call, so it only refers to the holder of the row bound most
     * recently and carries no per-row state.
     */
    private IconViewHolder viewHolder;

    public IconListAdapter(Context context, List<IconItem> list) {
        super(context, R.layout.icon_list_item, list);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.icon_list_item, parent, false);
            viewHolder = new IconViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // Reused views are expected to come from this adapter, so their tag holds an
            // IconViewHolder set when they were inflated.
            viewHolder = (IconViewHolder)convertView.getTag();
        }
        viewHolder.getTextView().setText(getItem(position).getText());
        // getIcon must be a drawable resource id, as setImageResource takes a resource id.
        viewHolder.getIconView().setImageResource(getItem(position).getIcon());

        return convertView;
    }

    static class IconViewHolder {
        private View rootView;
        private ImageView iconView;
        private TextView textView;

        public IconViewHolder(View rootView) {
            this.rootView = rootView;
        }

        public TextView getTextView() {
            // The lookup runs only on the first call; later calls return the cached view.
            if (null == textView) {
                textView = (TextView)rootView.findViewById(R.id.text1);
            }
            return textView;
        }

        public ImageView getIconView() {
            if (null == iconView) {
                iconView = (ImageView)rootView.findViewById(R.id.icon);
            }
            return iconView;
        }
    }

    /**
     * Immutable pair of display text and icon resource id for one row.
     */
    public static class IconItem {
        private final String text;
        private final int icon;

        public IconItem(String text, int icon) {
            this.icon = icon;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public int getIcon() {
            return icon;
        }
    }
}
