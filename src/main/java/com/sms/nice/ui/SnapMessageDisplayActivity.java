/*
 * Shows the page at the URL passed in the extra_snap_message_url intent extra inside a
 * ProgressWebView with JavaScript enabled. open starts it from any Context; onCreate finishes at
 * once when the extra is missing or empty, and otherwise sets up the toolbar and loads the URL.
 * The options menu has one item that hands the same URL to a chooser for ACTION_VIEW. The activity
 * registers with ActivityTracker in onCreate, reports each resume and unregisters in onDestroy.
 */
package com.sms.nice.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sms.nice.R;
import com.sms.nice.util.ActivityTracker;
import com.sms.nice.util.MessageUtils;

public class SnapMessageDisplayActivity extends AppCompatActivity {
    private String url;

    private Toolbar toolbar;

    private ProgressWebView webView;

    /**
     * Always RESULT_CANCELED; the toolbar's navigation button sets it as the result before
     * finishing.
     */
    private final int resultCode = RESULT_CANCELED;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Retry once from the cache when loading over the network fails.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                // The changed cache mode stays in effect for every later load in this view, not
                // just the retry.
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("extra_snap_message_url");
        if (TextUtils.isEmpty(url)) {
            finish();
            // Returning here leaves webView null, which onDestroy checks before destroying it.
            return;
        }
        this.setContentView(R.layout.snap_display_activity);
        initToolbar();

        webView = (ProgressWebView) findViewById(R.id.web_view);
        webView.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);

        ActivityTracker.addActivity(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing first keeps the single item from being added again each time the menu is
        // prepared.
        menu.clear();
        menu.add(0, 0, 0, R.string.open_with_browser);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 0 is the only item added in onPrepareOptionsMenu; true is returned for every item,
        // including ones not handled here.
        if (item.getItemId() == 0) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // url is non-empty here, since onCreate finishes the activity otherwise.
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(Intent.createChooser(intent, getString(R.string.open_with_browser)));
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    /**
     * The URL travels in the same extra key that onCreate reads.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, SnapMessageDisplayActivity.class);
        intent.putExtra("extra_snap_message_url", url);
        context.startActivity(intent);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back);
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnapMessageDisplayActivity.this.setResult(resultCode);
                SnapMessageDisplayActivity.this.finish();
            }
        });

        MessageUtils.applyThemeBackground(this, toolbar);
        // ViewCompat.setElevation takes pixels, so 5 is not scaled for screen density.
        ViewCompat.setElevation(toolbar, 5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
            // Nulled so the destroyed WebView is not touched again.
            webView = null;
        }
        ActivityTracker.removeActivity(this);
    }

}
