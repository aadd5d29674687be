package com.sms.nice.stylepicker;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sms.nice.R;
import com.sms.nice.util.BubbleUtil;
import com.sms.nice.util.MessageUtils;

/**
 * The picker of the app's look, shown at first run, from the theme store and from the appearance
 * settings: one of the app styles (toolbar and theme colour, MessageUtils' style index) and one of
 * the 20 bubble styles (BubbleUtil). Done stores both and answers RESULT_OK; back stores nothing.
 */
public class StylePickerActivity extends AppCompatActivity {

    /**
     * Bubble styles are 0 to 19; their previews are numbered 1 to 20.
     */
    private static final int BUBBLE_COUNT = 20;

    private int selectedStyle;
    private int selectedBubble;
    private LinearLayout stylesRow;
    private BaseAdapter bubbleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.style_picker);
        // Starts from the stored choices, so Done without a change keeps them.
        selectedStyle = MessageUtils.getStyleIndex(this);
        selectedBubble = BubbleUtil.getBubbleStyle(this);

        stylesRow = (LinearLayout) findViewById(R.id.style_picker_styles);
        TypedArray previews = getResources().obtainTypedArray(R.array.appearance_style_preview);
        // 4 dp in pixels; at density 2.0 this is 8 px.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < previews.length(); i++) {
            ImageView preview = new ImageView(this);
            preview.setScaleType(ImageView.ScaleType.FIT_XY);
            preview.setImageDrawable(previews.getDrawable(i));
            preview.setPadding(pad, pad, pad, pad);
            // The loop index is copied into a final so each listener keeps its own style.
            final int style = i;
            preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedStyle = style;
                    markStyle();
                }
            });
            // Width 0 with weight 1 shares the row equally among the previews.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(pad, pad, pad, pad);
            stylesRow.addView(preview, lp);
        }
        // A TypedArray must be recycled once its drawables are taken.
        previews.recycle();
        // Frames the stored style before any tap.
        markStyle();

        ListView bubbles = (ListView) findViewById(R.id.style_picker_bubbles);
        bubbleAdapter = new BubbleAdapter();
        bubbles.setAdapter(bubbleAdapter);
        bubbles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is the bubble style number; the redraw moves the radio check.
                selectedBubble = position;
                bubbleAdapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.style_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored before Done; back leaves style, colours and bubble as they
                // were.
                MessageUtils.setStyleIndex(StylePickerActivity.this, selectedStyle);
                // a picked style replaces a colour theme; the default style goes back to random colours
                MessageUtils.setColorThemeEnabled(StylePickerActivity.this, false);
                MessageUtils.setRandomColorEnabled(StylePickerActivity.this, selectedStyle == 0);
                BubbleUtil.setBubbleStyle(StylePickerActivity.this, selectedBubble);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /** The chosen style's preview gets a dark frame. */
    private void markStyle() {
        for (int i = 0; i < stylesRow.getChildCount(); i++) {
            // The child index is compared with the style index, so previews must stay in array
            // order.
            stylesRow.getChildAt(i).setBackgroundColor(i == selectedStyle ? Color.DKGRAY : Color.TRANSPARENT);
        }
    }

    private class BubbleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return BUBBLE_COUNT;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; only the image and check are set again.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(StylePickerActivity.this).inflate(R.layout.bubble_preview_layout, parent, false);
            // previews are numbered from 1: style 0 shows bubble_preview_img_1
            ((ImageView) row.findViewById(R.id.bubble_preview_img_right)).setImageResource(getResources()
                    .getIdentifier("bubble_preview_img_" + (position + 1), "drawable", getPackageName()));
            ((AppCompatRadioButton) row.findViewById(R.id.radio_btn)).setChecked(position == selectedBubble);
            return row;
        }
    }
}
