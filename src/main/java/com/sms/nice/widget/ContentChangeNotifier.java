package com.sms.nice.widget;

/**
 * A source of list content whose listeners hear when it changes; the listener has the shape of
 * ConversationListAdapter.ContentChangeListener.
 */
public class ContentChangeNotifier {

    public interface ContentChangeListener {
        /**
         * The notifier that changed is passed, so one listener can follow several sources.
         */
        void onAdapterContentChanged(ContentChangeNotifier notifier);
    }
}
