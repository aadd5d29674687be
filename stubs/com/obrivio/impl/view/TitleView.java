/*
 * Stand-in for part of the obrivio ad SDK (not served by any registry): the overlay shown while
 * a clicked offer resolves.
 */
package com.obrivio.impl.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class TitleView extends FrameLayout {
    public TitleView(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
    }
}
