package com.sms.nice.smspopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.TextView;

import com.sms.nice.R;
import com.sms.nice.smspopup.provider.PopupMessage;
import com.sms.nice.smspopup.ui.SmsPopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Builds the popup straight from a queue of message bundles, without the receiver or the service.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsPopupActivityTest {

    /**
     * A message bundle built from the parts of a delivered SMS, in the form the popup queue holds.
     */
    private Bundle message(String from, String text) {
        Context app = RuntimeEnvironment.getApplication();
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(IncomingSms.deliver(from, text));
        return new PopupMessage(app, parts, System.currentTimeMillis(), null, false, -1).toBundle();
    }

    @Test
    public void queuedMessagesShowOneByOneThenCloseAndReplyOpensCompose() {
        ArrayList<Bundle> queue = new ArrayList<Bundle>();
        queue.add(message("+15550001", "Hi there"));
        queue.add(message("+15550002", "Second one"));
        // The list under "sms_data_bundle" is shown in list order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsPopupActivity.class)
                .putExtra("sms_data_bundle", queue);
        SmsPopupActivity popup = Robolectric.buildActivity(SmsPopupActivity.class, intent).setup().get();

        assertEquals("+15550001", ((TextView) popup.findViewById(R.id.popup_from)).getText().toString());
        assertEquals("Hi there", ((TextView) popup.findViewById(R.id.popup_body)).getText().toString());
        // The position counts from 1.
        assertEquals("1 of 2", ((TextView) popup.findViewById(R.id.popup_count)).getText().toString());

        // Closing while messages are still queued shows the next one and does not finish the
        // popup.
        popup.findViewById(R.id.popup_close).performClick();
        assertEquals("Second one", ((TextView) popup.findViewById(R.id.popup_body)).getText().toString());
        assertFalse(popup.isFinishing());

        // with quick reply switched off, Reply opens the compose screen
        PreferenceManager.getDefaultSharedPreferences(popup).edit()
                .putBoolean(popup.getString(R.string.pref_quickreply_key), false).commit();
        popup.findViewById(R.id.popup_reply).performClick();
        Intent reply = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, reply.getAction());
        // The '+' is percent-encoded in the smsto URI, so the number appears as %2B15550002.
        assertEquals("smsto:%2B15550002", reply.getDataString());
        // Handing the reply to the compose screen also closes the popup.
        assertTrue(popup.isFinishing());
    }
}
