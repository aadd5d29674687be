package com.sms.nice.security.pin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.security.LockPatternActivity;
import com.sms.nice.security.SecurityUtils;

/**
 * The PIN lock screen of the app lock and the private box.
 */
public class KeyguardPinActivity extends Activity {

    public static void start(Context context, SecurityUtils.LockType type) {
        Intent intent = new Intent(context, KeyguardPinActivity.class);
        intent.putExtra(LockPatternActivity.EXTRA_LOCK_TYPE, type.name());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.lock_pin_title);
        setContentView(title);
    }
}
