package com.sms.nice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.sms.nice.emoji.EmojiconTextView;
import com.sms.nice.emoji.data.AnimalEmojis;
import com.sms.nice.emoji.data.Emojicon;
import com.sms.nice.emoji.data.ObjectEmojis;
import com.sms.nice.emoji.data.PeopleEmojis;
import com.sms.nice.emoji.data.PlaceEmojis;

/**
 * The smiley picker under the composer: a row of category tabs (the emoji.data tables) over a
 * grid of the chosen category's smileys; a tap hands the smiley's text to the listener (the
 * composer inserts it at the cursor).
 */
public class SmileyBottomPanel extends LinearLayout {
    public interface OnSmileySelectedListener {
        void onSmileySelected(String text);
    }

    /** The emoji.data categories, one page each, in tab order. */
    private static final Emojicon[][] CATEGORIES = {
            PeopleEmojis.emojis, AnimalEmojis.emojis, ObjectEmojis.emojis, PlaceEmojis.emojis};

    private int primaryColor;
    private GridView grid;
    private LinearLayout tabs;
    private OnSmileySelectedListener listener;

    public SmileyBottomPanel(Context context) {
        this(context, null);
    }

    public SmileyBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPrimaryColor(int color) {
        primaryColor = color;
    }

    public void setOnSmileySelectedListener(OnSmileySelectedListener listener) {
        this.listener = listener;
    }

    public GridView getGrid() {
        return grid;
    }

    /** Builds the grid; called once after the panel is inflated. */
    public void init() {
        // A second call returns here, so the tabs and grid are never added twice.
        if (grid != null) {
            return;
        }
        tabs = new LinearLayout(getContext());
        tabs.setOrientation(HORIZONTAL);
        for (int i = 0; i < CATEGORIES.length; i++) {
            EmojiconTextView tab = new EmojiconTextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            // Each tab is labelled with the first smiley of its category, so every category table
            // needs at least one entry.
            tab.setText(CATEGORIES[i][0].getUnicode());
            // Copied into a final local because the click listener keeps it after the loop moves
            // on.
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(page);
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            tabs.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The item is the Emojicon from the current adapter's array. With no listener
                    // set, taps are dropped.
                    listener.onSmileySelected(((Emojicon) parent.getItemAtPosition(position)).getUnicode());
                }
            }
        });
        // Height 0 with weight 1 lets the grid take all the height left under the tabs.
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // The first category is shown as soon as the panel is built.
        showCategory(0);
    }

    /** Shows the page of category index (tab order) in the grid and marks its tab. */
    public void showCategory(int index) {
        grid.setAdapter(new SmileyAdapter(CATEGORIES[index]));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The chosen tab gets a faint translucent black; every other tab is cleared to
            // transparent.
            tabs.getChildAt(i).setBackgroundColor(i == index ? 0x22000000 : 0);
        }
    }

    private class SmileyAdapter extends BaseAdapter {
        private final Emojicon[] smileys;

        SmileyAdapter(Emojicon[] smileys) {
            this.smileys = smileys;
        }

        @Override
        public int getCount() {
            return smileys.length;
        }

        @Override
        public Object getItem(int position) {
            return smileys[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is one created below, so only new views need their gravity, text
            // size and cell size set.
            EmojiconTextView view = (EmojiconTextView) convertView;
            if (view == null) {
                view = new EmojiconTextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                // 44 dp in pixels, so at density 2.0 each cell is 88 by 88 px.
                int size = (int) (44 * getResources().getDisplayMetrics().density);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
            }
            view.setText(smileys[position].getUnicode());
            return view;
        }
    }
}
