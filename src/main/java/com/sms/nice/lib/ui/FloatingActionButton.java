package com.sms.nice.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A round action button floating over the list.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
        // Starts from zero scale on every call, so the button grows in even when already visible.
        setScaleX(0f);
        setScaleY(0f);
        animate().scaleX(1f).scaleY(1f).start();
    }
}
