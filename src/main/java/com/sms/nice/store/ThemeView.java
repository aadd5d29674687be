package com.sms.nice.store;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A page of the theme store. ThemeTabActivity passes its life cycle on to it.
 */
public class ThemeView extends FrameLayout {

    public ThemeView(Context context) {
        super(context);
    }

    public ThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * These hooks do nothing here; each page overrides what it needs, and ThemeTabActivity calls
     * them from its own life cycle.
     */
    protected void onCreate(Bundle savedInstanceState) {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    protected void onDestroy() {
    }

    /** The key of the theme now applied. */
    public void setApplyTheme(String theme) {
    }

    /** The style picker's answer: enabled when a style was chosen. */
    public void onStylePicked(boolean enabled) {
    }

    /** Reloads the page's list. */
    public void refresh() {
    }
}
