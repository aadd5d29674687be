/*
 * Shows the bundled licenses.html asset in a WebView with JavaScript enabled, optionally without a
 * title bar. A spinner dialog appears while a page loads in default cache mode and is hidden when
 * loading finishes or fails. The activity registers with ActivityTracker in onCreate, reports each
 * resume and unregisters in onDestroy after destroying the WebView.
 */
package com.sms.nice.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sms.nice.R;
import com.sms.nice.util.ActivityTracker;

public class ConfigureHelpActivity extends Activity {

    private ProgressDialog progressDialog;
    WebView webView = null;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        boolean doNoTShowTitle = false;
        // An extra of 100 hides the title; any other value, including the default 101, keeps it.
        // requestWindowFeature has to run before setContentView.
        if (getIntent().getIntExtra("show_or_hide_title", 101) == 100) {
            doNoTShowTitle = true;
        }
        if (doNoTShowTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(saveInstanceState);
        setContentView(R.layout.help_view);

        initWebView();

        webView.loadUrl("file:///android_asset/licenses.html");

        ActivityTracker.addActivity(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityTracker.onActivityResumed(this);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        webView.setVisibility(View.VISIBLE);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(final WebView view, final String url) {
             hideProgress();
        }

        @Override
        public void onPageStarted(final WebView view, final String url,
                final Bitmap favicon) {
            // Only default cache mode shows the spinner, so the cache retry started in
            // onReceivedError loads without it.
            if(view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT){
                showProgress();
            }
        }

        // Retries the failed page from cache once
        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // The switch away from default mode keeps a second failure from retrying again.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                view.getSettings().setCacheMode(
                        WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }
            hideProgress();
        }
    };

    private void showProgress() {
        // The dialog is created on first use and reused for later loads.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
             progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and its reference dropped before the activity is removed from
        // ActivityTracker.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        ActivityTracker.removeActivity(this);
    }
}
