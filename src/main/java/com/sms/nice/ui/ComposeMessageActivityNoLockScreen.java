/*
 * Adds window flags that show the compose screen over the lock screen and dismiss the keyguard,
 * before ComposeMessageActivity's own onCreate runs.
 */
package com.sms.nice.ui;

import android.os.Bundle;
import android.view.WindowManager;

public class ComposeMessageActivityNoLockScreen extends ComposeMessageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        super.onCreate(savedInstanceState);
    }
}
