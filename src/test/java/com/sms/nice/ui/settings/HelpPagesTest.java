package com.sms.nice.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.sms.nice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    private static void assertShowsPage(Class<? extends Activity> screen, String asset) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/" + asset, shadowOf(webView).getLastLoadedUrl());
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
        // The "\\A" delimiter makes next() return the whole stream as one token. An empty file
        // throws NoSuchElementException.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        // The page itself is the failure message.
        assertTrue(page, page.contains("Nice SMS"));
    }

    @Test
    public void helpShowsTheLicencesPage() throws Exception {
        assertShowsPage(ConfigureHelpActivity.class, "licenses.html");
    }

    @Test
    public void privacyShowsThePolicyPage() throws Exception {
        assertShowsPage(PrivacyPolicyActivity.class, "privacy_policy.html");
    }
}
