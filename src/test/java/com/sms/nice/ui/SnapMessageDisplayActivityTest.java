package com.sms.nice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sms.nice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SnapMessageDisplayActivityTest {

    @Test
    public void linkOpensInWebViewAndBrowserChooser() {
        Activity from = Robolectric.setupActivity(Activity.class);
        // open() is tested through the intent it starts. That intent then builds the activity, so
        // the real launch extras are used.
        SnapMessageDisplayActivity.open(from, "http://127.0.0.1:8000/snap_message/abc");
        Intent started = shadowOf(from).getNextStartedActivity();
        SnapMessageDisplayActivity activity = Robolectric.buildActivity(SnapMessageDisplayActivity.class, started).setup().get();
        ProgressWebView web = (ProgressWebView) activity.findViewById(R.id.web_view);
        assertEquals("http://127.0.0.1:8000/snap_message/abc", shadowOf(web).getLastLoadedUrl());

        // Menu item id 0 must start a chooser that wraps a view intent for the same link that was
        // loaded.
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:8000/snap_message/abc", view.getDataString());
    }

    @Test
    public void noLinkFinishesWithoutLoading() {
        // With no intent extras, the activity must finish during setup without inflating the web
        // view, so the lookup returns null.
        ActivityController<SnapMessageDisplayActivity> c = Robolectric.buildActivity(SnapMessageDisplayActivity.class).setup();
        assertTrue(c.get().isFinishing());
        assertNull(c.get().findViewById(R.id.web_view));
    }
}
