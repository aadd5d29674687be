package com.sms.nice.security;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import com.sms.nice.R;

/**
 * The pattern lock screen of the app lock and the private box: a 3x3 grid of points touched in
 * order (each point once), kept as the string of point indexes 0-8.
 */
public class LockPatternActivity extends LockScreenActivity {
    /**
     * Grid indexes in touch order, row by row from the top left. For example, top-left,
     * top-middle, centre, bottom-right gives "0148".
     */
    private final StringBuilder pattern = new StringBuilder();
    private final Button[] cells = new Button[9];

    public static void start(Context context, SecurityUtils.LockType type) {
        context.startActivity(startIntent(context, SecurityUtils.LOCK_PATTERN, type));
    }

    @Override
    protected int kind() {
        return SecurityUtils.LOCK_PATTERN;
    }

    @Override
    protected int[] prompts() {
        return new int[]{R.string.lock_pattern_title, R.string.lock_new_pattern,
                R.string.lock_confirm_pattern, R.string.lock_old_pattern, R.string.lock_wrong_pattern};
    }

    @Override
    protected View createEntryView() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        // 72 dp per cell, converted to pixels for this screen.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < 9; i++) {
            final int index = i;
            Button cell = new Button(this);
            cell.setTag("cell" + i);
            cell.setText("\u25CB");
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pattern.append(index);
                    // A disabled cell cannot be touched again, which keeps each point to one use.
                    // Its label becomes its place in the order.
                    v.setEnabled(false);
                    ((Button) v).setText(String.valueOf(pattern.length()));
                }
            });
            cells[i] = cell;
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            grid.addView(cell, params);
        }
        box.addView(grid);
        LinearLayout keys = new LinearLayout(this);
        Button clear = new Button(this);
        clear.setTag("clear");
        clear.setText(R.string.lock_clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEntry();
            }
        });
        Button ok = new Button(this);
        ok.setTag("ok");
        ok.setText(R.string.lock_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK with no point touched sends "". That is too short in setup and never matches
                // in a check.
                onEntered(pattern.toString());
            }
        });
        keys.addView(clear);
        keys.addView(ok);
        box.addView(keys);
        return box;
    }

    @Override
    protected void clearEntry() {
        // Also runs from onEntered before each entry is judged, so every attempt starts on a fresh
        // grid.
        pattern.setLength(0);
        for (Button cell : cells) {
            cell.setEnabled(true);
            cell.setText("\u25CB");
        }
    }
}
