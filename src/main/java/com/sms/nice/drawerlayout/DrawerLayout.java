package com.sms.nice.drawerlayout;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's side drawer: the support library's DrawerLayout, which also remembers its
 * listeners so they can all be dropped at once.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {
    /**
     * Holds every listener added here, so clearListeners can remove them without callers keeping
     * references.
     */
    private final List<DrawerListener> listeners = new ArrayList<DrawerListener>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDrawerListener(@NonNull DrawerListener listener) {
        super.addDrawerListener(listener);
        listeners.add(listener);
    }

    public void clearListeners() {
        for (DrawerListener listener : listeners) {
            removeDrawerListener(listener);
        }
        listeners.clear();
    }
}
