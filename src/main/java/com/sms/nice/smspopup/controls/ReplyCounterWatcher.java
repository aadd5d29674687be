package com.sms.nice.smspopup.controls;

import android.content.Context;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * Keeps the reply counter ("characters left / messages", shown once there is text) and the send
 * button (enabled only with text) in step with the reply box.
 */
public class ReplyCounterWatcher implements TextWatcher {

    private final TextView counterView;
    private final ImageButton sendButton;

    public ReplyCounterWatcher(Context context, TextView counterView, ImageButton sendButton) {
        this.counterView = counterView;
        this.sendButton = sendButton;
    }

    public static void updateCounter(String text, TextView counterView, ImageButton sendButton) {
        // Null or empty text disables send and hides the counter.
        boolean hasText = text != null && text.length() > 0;
        // Either view may be null; only the views given are updated.
        if (sendButton != null) {
            sendButton.setEnabled(hasText);
        }
        if (counterView == null) {
            return;
        }
        if (!hasText) {
            counterView.setVisibility(View.GONE);
            return;
        }
        // [messages, code units used, code units left in the last message, code unit size]
        int[] length = SmsMessage.calculateLength(text, false);
        // Shows code units left in the last message and the message count. For example, 10 plain
        // 7-bit characters give 1 message and 150 left.
        counterView.setText(counterView.getContext().getString(R.string.quickreply_counter, length[2], length[0]));
        counterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so the counter and button always follow the box.
        updateCounter(s.toString(), counterView, sendButton);
    }
}
