package com.sms.nice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * Per-contact settings of a thread; the contact comes as extra "data".
 */
public class IndividualSettingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.individual_setting_title);
        setContentView(title);
    }
}
