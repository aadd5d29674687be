package com.sms.nice.store;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sms.nice.R;
import com.sms.nice.cache.SkinPrefs;
import com.sms.nice.util.ActivityTracker;

/**
 * The theme store: the installed themes (ThemeInstalledView) and under them the themes of the
 * downloaded config (ThemeConfigView). Opening it also asks ThemeConfigService for the latest
 * theme config; the config list is read again when the service has saved it.
 */
public class ThemeTabActivity extends Activity {
    /** Request code of the style picker opened from the store. */
    public static final int REQUEST_CODE_STYLE_PICKER = 1;

    private ThemeInstalledView installedView;
    /**
     * Held as the base type; only ThemeView calls are made on it.
     */
    private ThemeView configView;

    /**
     * Local broadcasts arrive on the main thread, so the view can be refreshed directly.
     */
    private final BroadcastReceiver configSaved = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            configView.refresh();
        }
    };

    public static void start(Context context) {
        context.startActivity(new Intent(context, ThemeTabActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.addActivity(this);
        setTitle(R.string.theme_store_title);
        setContentView(R.layout.theme_store);
        installedView = (ThemeInstalledView) findViewById(R.id.installed_view);
        configView = (ThemeView) findViewById(R.id.config_view);
        // Registered before startUpdate, so a save that finishes quickly is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(configSaved,
                new IntentFilter(ThemeConfigService.ACTION_CONFIG_SAVED));
        // The applied theme is set before the view restores its state.
        installedView.setApplyTheme(SkinPrefs.getSavedPackage(this, getPackageName()));
        installedView.onCreate(savedInstanceState);
        ThemeConfigService.startUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        installedView.onShow();
        // Reloaded on every resume, so themes installed meanwhile leave the config list.
        configView.onShow();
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
            // RESULT_OK only when the picker's Done was pressed; back gives a cancel.
            installedView.onStylePicked(resultCode == RESULT_OK);
        }
    }

    @Override
    protected void onDestroy() {
        installedView.onDestroy();
        configView.onDestroy();
        // Paired with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(configSaved);
        ActivityTracker.removeActivity(this);
        super.onDestroy();
    }
}
