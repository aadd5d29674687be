/*
 * Shows a title-less prompt whose Yes button, No button, back key and timeout all end in
 * finishWithAnswer. That method sends the com.sms.nice.RATE_LIMIT_CONFIRMED broadcast with a
 * boolean "answer" extra and then finishes. The timeout is 19.5 s measured from onCreate, and the
 * timer is removed on pause and rescheduled on resume. The activity registers with ActivityTracker
 * in onCreate, reports to it on resume and unregisters in onDestroy.
 */
package com.sms.nice.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.sms.nice.R;
import com.sms.nice.util.ActivityTracker;

/**
 * Asks the user to confirm sending when messages are sent too fast. The answer is broadcast;
 * pressing back or letting the dialog time out counts as No.
 */
public class ConfirmRateLimitActivity extends Activity {

    /**
     * The wall-clock creation time anchors the timeout, so time spent paused still counts against
     * it.
     */
    private long startTimeMillis;
    private Handler handler;
    private Runnable timeoutRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_rate_limit_activity);

        Button yesButton = (Button) findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnswer(true);
            }
        });

        Button noButton = (Button) findViewById(R.id.btn_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithAnswer(false);
            }
        });

        handler = new Handler();
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                finishWithAnswer(false);
            }
        };
        startTimeMillis = System.currentTimeMillis();
        ActivityTracker.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed((Context) this);

        // Only wait for what remains of the timeout since the activity was created.
        long actualTimeoutMillis = startTimeMillis - System.currentTimeMillis() + 19500;
        // If the activity resumes 5000 ms after creation, 19500 - 5000 = 14500 ms remain; if it
        // resumes after 20000 ms, the result is -500 and No is sent at once.
        if (actualTimeoutMillis <= 0) {
            finishWithAnswer(false);
        } else if (handler != null) {
            handler.postDelayed(timeoutRunnable, actualTimeoutMillis);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // Removing the timer stops it from firing while the activity is in the background;
            // onResume works out the remaining time again.
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key event of a back press answers No; repeats from holding the key are
        // ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishWithAnswer(false);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The extra is true only from the Yes button. The broadcast is sent before finish() closes the
     * activity.
     */
    private void finishWithAnswer(boolean answer) {
        Intent intent = new Intent("com.sms.nice.RATE_LIMIT_CONFIRMED");
        intent.putExtra("answer", answer);
        sendBroadcast(intent);
        finish();
    }

}
