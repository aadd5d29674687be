package com.sms.nice.ui.settings;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.ListView;

import com.sms.nice.ui.ManageSimMessages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the SimCard shadow for SmsManager throughout this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManageSimMessagesTest.SimCard.class)
public class ManageSimMessagesTest {

    /** The SIM card: its message records, read and deleted through SmsManager. */
    @Implements(SmsManager.class)
    public static class SimCard extends ShadowSmsManager {
        /**
         * Static, so it survives between tests; each test must clear it before adding records.
         */
        static final ArrayList<SmsMessage> records = new ArrayList<SmsMessage>();

        /** A fresh manager per test (the framework's default instance outlives the test's shadows). */
        @Implementation
        protected static SmsManager getDefault() {
            return SmsManager.getSmsManagerForSubscriptionId(1);
        }

        @Implementation
        protected ArrayList<SmsMessage> getAllMessagesFromIcc() {
            // Returns a copy, so a deletion changes only the records, not a list the screen
            // already holds.
            return new ArrayList<SmsMessage>(records);
        }

        @Implementation
        protected boolean deleteMessageFromIcc(int index) {
            // Removes only the first record with that ICC index. Returns false if no record has
            // it.
            for (Iterator<SmsMessage> it = records.iterator(); it.hasNext(); ) {
                if (it.next().getIndexOnIcc() == index) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    private static SmsMessage record(int index) {
        // status "read" + an SMS-DELIVER from +31641600986: "How are you?"
        byte[] data = new BigInteger("01" + "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
        // Every record has the same bytes; only the index on the ICC differs.
        return SmsMessage.createFromEfRecord(index, data);
    }

    @Test
    public void listsTheSimMessagesAndDeletesTheTappedOne() {
        SimCard.records.clear();
        SimCard.records.add(record(1));
        SimCard.records.add(record(2));
        ManageSimMessages activity = Robolectric.buildActivity(ManageSimMessages.class).setup().get();
        ListView list = (ListView) activity.getWindow().getDecorView().findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("How are you?", list.getAdapter().getItem(0));

        // Tapping row 0 and confirming must delete index 1 and leave index 2.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, SimCard.records.size());
        assertEquals(2, SimCard.records.get(0).getIndexOnIcc());
        // The adapter must be reloaded after the delete, not just the records.
        assertEquals(1, list.getAdapter().getCount());
    }
}
