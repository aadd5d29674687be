/*
 * MainActivity variant that marks the app as paused in onPause and replaces the Back key with up
 * navigation to its declared parent activity. open launches it with an explicit intent.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.KeyEvent;

import com.sms.nice.MmsApp;

public class StrangerConversationList extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void open(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, StrangerConversationList.class);
        context.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MmsApp.setActivityPaused(true);
    }

    private void showTipDialog() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        boolean mUpRecreateTask = NavUtils.shouldUpRecreateTask(this, upIntent);
        // When the up target needs a rebuilt task or this activity is the task root, a new back
        // stack is built from the parent chain; otherwise navigateUpTo returns to the existing
        // parent.
        if (mUpRecreateTask || isTaskRoot()) {
            TaskStackBuilder.create(this)
              .addNextIntentWithParentStack(upIntent)
              .startActivities();
        } else {
            NavUtils.navigateUpTo(this, upIntent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true after navigating up; every other key is passed on to
        // MainActivity.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showTipDialog();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }
}
