package com.sms.nice.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sms.nice.R;
import com.sms.nice.cache.SkinPrefs;
import com.sms.nice.util.ActivityTracker;

/**
 * The theme store: the installed themes (ThemeInstalledView). Opening it also asks
 * ThemeConfigService for the latest theme config.
 */
public class ThemeTabActivity extends Activity {
    /** Request code of the style picker opened from the store. */
    public static final int REQUEST_CODE_STYLE_PICKER = 1;

    private ThemeInstalledView installedView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ThemeTabActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.addActivity(this);
        setTitle(R.string.theme_store_title);
        installedView = new ThemeInstalledView(this);
        setContentView(installedView);
        installedView.setApplyTheme(SkinPrefs.getSavedPackage(this, getPackageName()));
        installedView.onCreate(savedInstanceState);
        ThemeConfigService.startUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        installedView.onShow();
    }

    @Override
    protected void onPause() {
        installedView.onHide();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_STYLE_PICKER) {
            installedView.onStylePicked(resultCode == RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        installedView.onDestroy();
        ActivityTracker.removeActivity(this);
        super.onDestroy();
    }
}
