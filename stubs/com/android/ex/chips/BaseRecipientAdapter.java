/*
 * Stand-in for the chips library's recipient adapter (not served by any registry), which
 * com.sms.nice.ui.RecipientChipsAdapter extends. Only its constructor is called.
 */
package com.android.ex.chips;

import android.content.Context;

public class BaseRecipientAdapter {
    public BaseRecipientAdapter(Context context, int preferredMaxResultCount, int queryMode) {
    }
}
