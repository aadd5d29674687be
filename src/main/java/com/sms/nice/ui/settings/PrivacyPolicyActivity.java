/*
 * Shows the privacy policy HTML bundled in the app's assets inside a WebView, with a spinner
 * dialog while a page loads. The launching intent's "show_or_hide_title" extra hides the title bar
 * when it is 100; any other value, or none (default 101), keeps it. The WebViewClient shows the
 * spinner only while the cache mode is LOAD_DEFAULT, and on an error switches to cache-first and
 * reloads the failing URL. The activity reports itself to ActivityTracker on create, resume and
 * destroy.
 */
package com.sms.nice.ui.settings;

import android.annotation.SuppressLint;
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

public class PrivacyPolicyActivity extends Activity {

    WebView webView = null;
    private ProgressDialog progressDialog;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // A reload made after the cache-mode switch no longer shows the spinner, since the
            // mode is no longer LOAD_DEFAULT.
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                showLoading();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Retry from the cache when loading over the network failed
            if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                // Changing the mode before reloading makes this retry happen at most once, because
                // a second error no longer sees LOAD_DEFAULT.
                view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                view.loadUrl(failingUrl);
            }

            hideLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideLoading();

        }

    };

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int mode = getIntent().getIntExtra("show_or_hide_title", 101);

        // Window features must be requested before any content is set, so this runs ahead of
        // super.onCreate and setContentView.
        if (mode == 100) {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_view);

        initWebView();

        webView.loadUrl("file:///android_asset/privacy_policy.html");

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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(webViewClient);
    }

    private void showLoading() {
        // The dialog is created on first use and reused afterwards; it stays cancelable, so the
        // back key can close it before loading ends.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("loading…");
            progressDialog.setCancelable(true);
        }

        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying the WebView releases its resources, and nulling the field stops later code
        // from using the destroyed view.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        ActivityTracker.removeActivity(this);
    }

}
