package com.sms.nice.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * The pattern lock screen of the app lock and the private box.
 */
public class LockPatternActivity extends Activity {
    public static final String EXTRA_LOCK_TYPE = "lock_type";
    public static final String EXTRA_SETUP = "setup";

    public static void start(Context context, SecurityUtils.LockType type) {
        Intent intent = new Intent(context, LockPatternActivity.class);
        intent.putExtra(EXTRA_LOCK_TYPE, type.name());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.lock_pattern_title);
        setContentView(title);
    }
}
