package com.sms.nice.timedatepicker;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.sms.nice.R;
import com.sms.nice.data.SmsMmsDbManager;
import com.sms.nice.scheduled.ScheduledMessages;

import java.util.Calendar;

/**
 * Picks the send time of a scheduled message (extra "extra_scheduled_time", now when absent) and
 * returns it in the same extra. With "extra_scheduled_reset" the message "extra_scheduled_msg_id"
 * of store "extra_scheduled_db_src" is given the new time in its body here.
 */
public class TimeDatePickerActivity extends AppCompatActivity {
    public static final String EXTRA_TIME = "extra_scheduled_time";

    private DatePicker datePicker;
    private TimePicker timePicker;

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_date_picker);
        datePicker = (DatePicker) findViewById(R.id.date_picker);
        timePicker = (TimePicker) findViewById(R.id.time_picker);
        Calendar calendar = Calendar.getInstance();
        long time = getIntent().getLongExtra(EXTRA_TIME, 0);
        if (time > 0) {
            calendar.setTimeInMillis(time);
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
        ((Button) findViewById(R.id.button_done)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    private void done() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute(), 0);
        long time = calendar.getTimeInMillis();
        Intent intent = getIntent();
        if (intent.getBooleanExtra("extra_scheduled_reset", false)) {
            long id = intent.getLongExtra("extra_scheduled_msg_id", 0);
            ContentValues values = new ContentValues(1);
            values.put("body", ScheduledMessages.build(intent.getStringExtra("extra_scheduled_full_body"), time));
            SmsMmsDbManager.update(this, ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id), values,
                    null, null, intent.getIntExtra("extra_scheduled_db_src", 0));
        }
        setResult(RESULT_OK, new Intent(intent).putExtra(EXTRA_TIME, time));
        finish();
    }
}
