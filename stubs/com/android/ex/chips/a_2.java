/*
 * Stand-in for the chips library's recipient adapter (obfuscated name, not served by any
 * registry), which com.sms.nice.ui.RecipientChipsAdapter extends. Only its constructor is
 * called.
 */
package com.android.ex.chips;

import android.content.Context;

public class a_2 {
    public a_2(Context context, int preferredMaxResultCount, int queryMode) {
    }
}
