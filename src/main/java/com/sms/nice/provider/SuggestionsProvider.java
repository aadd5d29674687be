package com.sms.nice.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent searches of the message search (MmsApp.getRecentSuggestions), which the settings'
 * "clear search history" clears.
 */
public class SuggestionsProvider extends SearchRecentSuggestionsProvider {

    /**
     * Must equal this provider's declared authority and the authority the recent suggestions are
     * saved under.
     */
    public static final String AUTHORITY = "com.sms.nice.SuggestionsProvider";
    /**
     * DATABASE_MODE_QUERIES stores the query line only.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
