package com.sms.nice.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The conversation list; it knows the screen that shows it.
 */
public class ConversationListListView extends ListView {
    /**
     * Only set through setMainActivityCallback; a later call replaces the callback and null clears
     * it.
     */
    private ConversationListFragment.ConversationListCallback mainActivityCallback;

    public ConversationListListView(Context context) {
        super(context);
    }

    public ConversationListListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainActivityCallback(ConversationListFragment.ConversationListCallback callback) {
        mainActivityCallback = callback;
    }
}
