/*
 * Shows the stranger-notification preferences inflated from their XML resource, and start launches
 * this screen from a given Context.
 */
package com.sms.nice.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sms.nice.R;
import com.sms.nice.base.BasePreferenceActivity;

public class StrangerNotificationConfigActivity extends BasePreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_stranger);
    }

    /**
     * The caller's Context is used to start this activity.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx,StrangerNotificationConfigActivity.class));
    }
}
