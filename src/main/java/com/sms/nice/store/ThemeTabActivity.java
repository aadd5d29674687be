package com.sms.nice.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * The theme store.
 */
public class ThemeTabActivity extends Activity {
    /** Request code of the style picker opened from the store. */
    public static final int REQUEST_CODE_STYLE_PICKER = 1;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ThemeTabActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.theme_store_title);
        setContentView(title);
    }
}
