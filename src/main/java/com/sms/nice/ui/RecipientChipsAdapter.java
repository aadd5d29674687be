/*
 * Recipient suggestion adapter that configures the chips library's BaseRecipientAdapter with the
 * fixed arguments 10 and 1.
 */
package com.sms.nice.ui;

import android.content.Context;

public class RecipientChipsAdapter extends com.android.ex.chips.BaseRecipientAdapter {
    public RecipientChipsAdapter(Context context) {
        super(context, 10, 1);
    }
}
