package com.sms.nice.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.sms.nice.data.Conversation;

/**
 * The frame of a conversation row: a touch ripple over the row, a divider line under it, and a
 * white background unless the inbox shows a custom wallpaper.
 */
public class MaterialRippleLayout extends FrameLayout {
    /**
     * Black at low alpha, so the ripple darkens the row slightly.
     */
    private static final int RIPPLE_COLOR = 0x33000000;
    private static final int DIVIDER_COLOR = 0xFFE0E0E0;

    private final Paint dividerPaint = new Paint();
    private boolean customBackground;
    private Conversation conversation;

    public MaterialRippleLayout(Context context) {
        this(context, null);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The white ColorDrawable is only the mask, so the ripple covers the whole row.
        // RippleDrawable needs API 21.
        setForeground(new RippleDrawable(ColorStateList.valueOf(RIPPLE_COLOR), null,
                new ColorDrawable(Color.WHITE)));
        dividerPaint.setColor(DIVIDER_COLOR);
        setWillNotDraw(false);
    }

    public void setCustomConversationBackground(boolean custom) {
        customBackground = custom;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /** Applies the background for the current wallpaper setting. */
    public void refresh() {
        // Takes effect only when called after setCustomConversationBackground.
        setBackgroundColor(customBackground ? Color.TRANSPARENT : Color.WHITE);
    }

    public void refreshConversationView() {
        refresh();
        View child = getChildView();
        if (child != null) {
            child.invalidate();
        }
    }

    public View getChildView() {
        // The row content is the first child.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the 1 px line at the bottom shows over them.
        canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
    }
}
