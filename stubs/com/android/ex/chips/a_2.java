/*
 * Stand-in for the chips library's recipient adapter (obfuscated name, not served by any
 * registry), which com.sms.nice.ui.RecipientChipsAdapter extends. Only its constructor is
 * called.
 */
package com.android.ex.chips;

import android.content.Context;

public class a_2 {
    protected final Context context;
    protected final int preferredMaxResultCount;
    protected final int queryMode;

    public a_2(Context context, int preferredMaxResultCount, int queryMode) {
        this.context = context;
        this.preferredMaxResultCount = preferredMaxResultCount;
        this.queryMode = queryMode;
    }
}
