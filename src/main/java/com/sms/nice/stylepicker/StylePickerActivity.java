package com.sms.nice.stylepicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.sms.nice.R;

/**
 * The first-run picker of the app's look.
 */
public class StylePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(R.string.style_picker_title);
        setContentView(title);
    }
}
