package com.sms.nice.cache;

/**
 * The A/B style of the applied theme: 0 is the theme's first look, 1 and above the later ones
 * (for example without the new-message button's image).
 */
public class AbConfigGroup {
    private final int style;

    public AbConfigGroup(int style) {
        // Any int is accepted. getAbConfig passes 0 when the theme sets no style.
        this.style = style;
    }

    public int getStyle() {
        return style;
    }
}
