package com.sms.nice.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.providers.telephony.TelephonyProvider;
import com.obrivio.AdUtil;
import com.sms.nice.R;
import com.sms.nice.billing.OwnedPurchase;
import com.sms.nice.billing.prime.BillingChecker;
import com.sms.nice.ui.MainActivity;
import com.sms.nice.ui.settings.MessagingPreferenceActivity;
import com.sms.nice.util.ConversationListAdapter;
import com.sms.nice.util.MessageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The home screen's ad gate, the ad row's close and the remove-ads purchase, as an unpaid user meets them. */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {
    /**
     * Tests the home screen's ad gate for an unpaid user.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ListView list;

    @Before
    public void oneThread() {
        // One SMS gives one thread row; a list count of 1 means no ad row.
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(Telephony.Sms.ADDRESS, "+15550001");
        values.put(Telephony.Sms.BODY, "Hello");
        ctx.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }

    @After
    public void forgetPurchase() {
        // Resets the purchase so the next test starts unpaid.
        OwnedPurchase.set(null);
    }

    /** Starts the home screen as the launcher does; returns "BAT", "FACEBOOK" or "" for the SDK it asked. */
    private String launch() throws InterruptedException {
        // Clears ad settings and the log, so the result reflects only this launch's request.
        AdUtil.getSettingsSharedPreferences(ctx).edit().clear().commit();
        ShadowLog.clear();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        list = (ListView) home.get().findViewById(android.R.id.list);
        // The app key is written only when the Bat SDK was asked.
        String asked = AdUtil.getSettingsSharedPreferences(ctx).contains("obrivio_api_param_appkey") ? "BAT" : "";
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The Facebook SDK logs under this tag when it is asked.
            if (item.tag.equals("facebook.ads")) {
                asked += "FACEBOOK";
            }
        }
        return asked;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    private void launchedBefore() {
        // An entry count of 1 makes the next launch count as a repeat one.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("pref_entry_main_view_times", 1).commit();
    }

    @Test
    public void unpaidHomeScreenAsksBatThenFacebookAndNoFillLeavesNoAdRow() throws Exception {
        // The app's own preferences persist between launches. The first launch asks no SDK, the
        // second Bat, the third Facebook. Each time no fill leaves only the thread row.
        assertEquals("", launch());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("BAT", launch());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("FACEBOOK", launch());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void closingTheAdRowClosesAdsForADayAndOffersThePurchase() throws Exception {
        launchedBefore();
        assertEquals("BAT", launch());
        ConversationListAdapter adapter = (ConversationListAdapter) list.getAdapter();
        // No SDK fills in a test, so an ad is set by hand to make row 0 the ad row.
        adapter.setAdData(new AdConfig.AdBean());
        View close = adapter.getView(0, null, list).findViewById(R.id.close_btn);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart make a tap.
        close.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        close.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 0, 0));

        // Closing drops the ad row's data.
        assertFalse(adapter.hasAdData());
        Intent offer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The offer opens settings with the prime dialog extra set.
        assertTrue(offer.getBooleanExtra(MessagingPreferenceActivity.openPrimeDialogExtra, false));
        // Ads stay closed, so the next launch asks no SDK.
        assertEquals("", launch());
    }

    @Test
    public void removeAdsRowRunsThePurchaseWhichTheStoreAnswersUnpaid() throws Exception {
        // Lets the billing bind intent resolve to a store service.
        ResolveInfo store = new ResolveInfo();
        store.serviceInfo = new ServiceInfo();
        store.serviceInfo.packageName = "com.android.vending";
        store.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
        MessagingPreferenceActivity settings = Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if ("pref_remove_ad".equals(screen.getPreference(i).getKey())) {
                // Clicks the remove-ads preference by its index on the screen.
                screen.onItemClick(null, null, i, 0);
            }
        }
        // Cleared so the purchase flow's log entry is the first under "billing".
        ShadowLog.clear();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("launchPurchaseFlow kk_sms_prime_key: billing unavailable", ShadowLog.getLogsForTag("billing").get(0).msg);
        // No toast is shown for the unavailable billing.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(BillingChecker.isPrime(ctx));
        launchedBefore();
        // Still unpaid, so the next launch asks Bat again.
        assertEquals("BAT", launch());
    }

    @Test
    public void purchaseTheStoreReportsStopsTheAdRequest() throws Exception {
        // The store reports the owned purchase before the settings screen opens.
        OwnedPurchase.set("kk_sms_prime_key");
        Robolectric.buildActivity(MessagingPreferenceActivity.class).setup();
        launchedBefore();
        // The purchase stops the ad request, though shouldShowAd below still answers true.
        assertEquals("", launch());
        assertTrue(MessageUtils.shouldShowAd(ctx, 2));
    }
}
