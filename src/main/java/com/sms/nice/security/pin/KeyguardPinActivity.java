package com.sms.nice.security.pin;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.security.LockScreenActivity;
import com.sms.nice.security.SecurityUtils;

/**
 * The PIN lock screen of the app lock and the private box: a pad of digit keys with delete and
 * OK; the typed digits show as dots.
 */
public class KeyguardPinActivity extends LockScreenActivity {
    /**
     * At most 16 digits; further digit keys are ignored.
     */
    private static final int MAX_LENGTH = 16;
    private final StringBuilder pin = new StringBuilder();
    private TextView dots;

    public static void start(Context context, SecurityUtils.LockType type) {
        context.startActivity(startIntent(context, SecurityUtils.LOCK_PIN, type));
    }

    @Override
    protected int kind() {
        return SecurityUtils.LOCK_PIN;
    }

    @Override
    protected int[] prompts() {
        return new int[]{R.string.lock_pin_title, R.string.lock_new_pin,
                R.string.lock_confirm_pin, R.string.lock_old_pin, R.string.lock_wrong_pin};
    }

    @Override
    protected View createEntryView() {
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        // Must exist before clearEntry runs, since clearEntry redraws the dots.
        dots = new TextView(this);
        dots.setGravity(Gravity.CENTER);
        dots.setTextSize(24);
        box.addView(dots);
        GridLayout pad = new GridLayout(this);
        pad.setColumnCount(3);
        // 1-9, then delete, 0, OK.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "del", "0", "ok"};
        for (final String key : keys) {
            Button button = new Button(this);
            // Digit keys are tagged "key0" to "key9"; delete and OK keep "del" and "ok".
            button.setTag(key.length() == 1 ? "key" + key : key);
            if ("del".equals(key)) {
                button.setText(R.string.lock_delete);
            } else if ("ok".equals(key)) {
                button.setText(R.string.lock_ok);
            } else {
                button.setText(key);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("ok".equals(key)) {
                        // onEntered clears the digits and dots before judging them.
                        onEntered(pin.toString());
                        return;
                    }
                    if ("del".equals(key)) {
                        // Delete on an empty PIN does nothing.
                        if (pin.length() > 0) {
                            pin.setLength(pin.length() - 1);
                        }
                    } else if (pin.length() < MAX_LENGTH) {
                        pin.append(key);
                    }
                    // Redrawn after every key, even when the PIN did not change.
                    showDots();
                }
            });
            pad.addView(button);
        }
        box.addView(pad);
        return box;
    }

    /**
     * One dot per digit: "1234" shows four dots, never the digits.
     */
    private void showDots() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < pin.length(); i++) {
            text.append('\u2022');
        }
        dots.setText(text);
    }

    @Override
    protected void clearEntry() {
        pin.setLength(0);
        showDots();
    }
}
