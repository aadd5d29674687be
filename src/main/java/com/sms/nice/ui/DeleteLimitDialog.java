package com.sms.nice.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

/**
 * Asks for the number of messages a thread keeps: a number picker between the setting's minimum and
 * maximum; OK hands the chosen number to the callback.
 */
public class DeleteLimitDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface Callback {
        void onLimitSet(int limit);
    }

    private final Callback callback;
    private final NumberPicker numberPicker;

    public DeleteLimitDialog(Context context, Callback callback, int limit, int minLimit,
            int maxLimit, int titleResId) {
        super(context);
        this.callback = callback;

        setTitle(titleResId);
        numberPicker = new NumberPicker(context);
        // Range comes before the value because NumberPicker clamps the value to its range; a limit
        // outside min..max shows the nearest bound.
        numberPicker.setMinValue(minLimit);
        numberPicker.setMaxValue(maxLimit);
        numberPicker.setValue(limit);
        // Stops scrolling from the maximum round to the minimum, so the wheel ends at both bounds.
        numberPicker.setWrapSelectorWheel(false);
        setView(numberPicker);

        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        // Cancel has no listener, so onClick only ever runs for OK.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // Clearing focus commits a number still being typed in the picker's field; without it
            // getValue can return the old value.
            numberPicker.clearFocus();
            callback.onLimitSet(numberPicker.getValue());
        }
    }
}
