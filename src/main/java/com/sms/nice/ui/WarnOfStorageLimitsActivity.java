/*
 * Activity that only shows an alert about storage limits: the positive button opens
 * MessagingPreferenceActivity, and either button, a cancel or a dismiss ends by finishing the
 * activity. It implements DialogInterface itself, mapping cancel and dismiss to finish, and stays
 * registered with ActivityTracker from onCreate to onDestroy.
 */
package com.sms.nice.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.sms.nice.R;
import com.sms.nice.ui.settings.MessagingPreferenceActivity;
import com.sms.nice.util.ActivityTracker;

public class WarnOfStorageLimitsActivity extends Activity
        implements DialogInterface, DialogInterface.OnClickListener {
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // The dialog is shown right away and never kept in a field; the activity serves as its
        // button listener.
        new AlertDialog.Builder(this)
                .setTitle(R.string.storage_limits_title)
                .setMessage(R.string.storage_limits_message)
                .setPositiveButton(R.string.storage_limits_setting, this)
                .setNegativeButton(android.R.string.cancel, this)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Calls the activity's own DialogInterface cancel, which finishes the
                        // activity.
                        cancel();
                    }
                })
                .show();
        ActivityTracker.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If the positive button was clicked, open the messaging preferences.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(this, MessagingPreferenceActivity.class));
        }
        // Both buttons dismiss the dialog and finish; the settings screen, when chosen, is started
        // before finish.
        dialog.dismiss();
        finish();
    }

    @Override
    public void cancel() {
        finish();
    }

    @Override
    public void dismiss() {
        // The check keeps finish from being called again once the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }
}
