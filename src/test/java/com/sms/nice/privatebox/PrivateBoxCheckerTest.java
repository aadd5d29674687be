package com.sms.nice.privatebox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PrivateBoxCheckerTest {

    @Test
    public void numbersMatchWhateverTheirFormattingAndLeaveOnRemove() {
        HashMap<String, String> contacts = new HashMap<String, String>();
        contacts.put("+1 555-0100", "Ann");
        // Stored as "+1 555-0100"; each lookup below formats the same number differently.
        PrivateBoxChecker.addContacts(contacts);

        // Only digits are compared, so a number missing the '+' still matches.
        assertTrue(PrivateBoxChecker.isPrivateAddress("15550100"));
        assertTrue(PrivateBoxChecker.isPrivateNumber("+1 (555) 0100"));
        assertTrue(PrivateBoxChecker.isPrivateContact("1-555-0100"));
        // digits are compared whole: a number without the country code is another number
        assertFalse(PrivateBoxChecker.isPrivateContact("5550100"));

        // Removal also goes by digits, so a differently formatted number takes the stored entry
        // out.
        PrivateBoxChecker.removeContacts(new ArrayList<String>(Arrays.asList("+15550100")));
        assertFalse(PrivateBoxChecker.isPrivateAddress("+1 555-0100"));
    }
}
