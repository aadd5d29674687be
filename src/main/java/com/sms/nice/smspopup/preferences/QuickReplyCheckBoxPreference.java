package com.sms.nice.smspopup.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

/**
 * The quick reply switch of the popup's additional settings (pref_popup_additional). Its value is
 * kept under its key like any check box preference.
 */
public class QuickReplyCheckBoxPreference extends CheckBoxPreference {

    /**
     * Inflating this preference from preference XML calls this two-argument constructor, so it has
     * to stay.
     */
    public QuickReplyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
