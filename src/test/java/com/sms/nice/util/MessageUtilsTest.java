package com.sms.nice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;

import com.android.providers.telephony.TelephonyProvider;
import com.sms.nice.smspopup.IncomingSms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageUtilsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        for (String authority : TelephonyProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(TelephonyProvider.class, authority);
        }
    }

    @Test
    public void subscriptionSendPassesSentIntentsAsSentAndDeliveryIntentsAsDelivery() {
        SubscriptionManager sm = context.getSystemService(SubscriptionManager.class);
        // Subscription ids 3 and 5 don't follow from slot numbers. Only a lookup of slot 0's
        // subscription reaches the SmsManager for id 3 checked below.
        shadowOf(sm).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(0).buildSubscriptionInfo());
        // SIM 2 is the default, so sending on slot 0 takes the per-SIM (subscription) path
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_set_default_sim", "sim2").commit();
        // Request codes 1 and 2 keep each part's PendingIntent distinct. The separate actions make
        // a swap of sent and delivered lists fail the equality checks.
        ArrayList<PendingIntent> sent = new ArrayList<PendingIntent>(Arrays.asList(
                intent("sent", 1), intent("sent", 2)));
        ArrayList<PendingIntent> delivered = new ArrayList<PendingIntent>(Arrays.asList(
                intent("delivered", 1), intent("delivered", 2)));

        MessageUtils.sendMessageBySim(context, "+15550002", null,
                new ArrayList<String>(Arrays.asList("part one ", "part two")), sent, delivered, -1, 0);

        ShadowSmsManager.TextMultipartParams params =
                shadowOf(SmsManager.getSmsManagerForSubscriptionId(3)).getLastSentMultipartTextMessageParams();
        assertEquals("+15550002", params.getDestinationAddress());
        assertEquals(sent, params.getSentIntents());
        assertEquals(delivered, params.getDeliveryIntents());
    }

    private PendingIntent intent(String action, int part) {
        // Apps targeting Android 12 or later must give FLAG_IMMUTABLE or FLAG_MUTABLE here.
        return PendingIntent.getBroadcast(context, part, new Intent(action), PendingIntent.FLAG_IMMUTABLE);
    }
}
