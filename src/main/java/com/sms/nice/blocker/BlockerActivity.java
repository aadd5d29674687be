package com.sms.nice.blocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * The blocker: blocked senders, keywords and blocked messages.
 */
public class BlockerActivity extends Activity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, BlockerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.blocker_title);
        setContentView(title);
    }
}
