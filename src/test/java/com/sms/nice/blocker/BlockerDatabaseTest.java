package com.sms.nice.blocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sms.nice.util.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlockerDatabaseTest {

    @Before
    public void freshHelper() {
        // The helper is a process-wide singleton; each test has a new application and files.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
    }

    private static void block(String phone) {
        BlockerDatabase.BlacklistEntry e = new BlockerDatabase.BlacklistEntry();
        e.phone = phone;
        e.name = "Spam";
        BlockerDatabase.addBlacklistEntry(e);
    }

    private static void keyword(String word) {
        BlockerDatabase.KeywordEntry e = new BlockerDatabase.KeywordEntry();
        e.keyword = word;
        BlockerDatabase.addKeyword(e);
    }

    @Test
    public void blacklistMatchesTheDigitsOfTheNumber() {
        block("+1 (555) 010-2000");
        assertEquals("15550102000", BlockerDatabase.getBlacklist().get(0).phone);

        assertTrue(BlockerDatabase.isBlocked("+1-555-010-2000", "hello"));
        assertFalse(BlockerDatabase.isBlocked("555-010-2000", "hello"));

        assertTrue(BlockerDatabase.removeBlacklistEntry("15550102000"));
        assertFalse(BlockerDatabase.isBlocked("+15550102000", "hello"));
    }

    @Test
    public void anEntryWithoutDigitsBlocksNoSenderWithoutDigits() {
        block("Bank");
        assertFalse(BlockerDatabase.isBlocked("Shop", "Your parcel is here"));
    }

    @Test
    public void keywordMatchesAsCaseSensitiveSubstring() {
        keyword("WIN");
        assertTrue(BlockerDatabase.isBlocked("+15550001111", "You WIN a prize"));
        assertTrue(BlockerDatabase.isBlocked(null, "WINNER"));
        assertFalse(BlockerDatabase.isBlocked("+15550001111", "you win a prize"));
        assertFalse(BlockerDatabase.isBlocked("+15550001111", null));

        assertTrue(BlockerDatabase.removeKeyword("WIN"));
        assertFalse(BlockerDatabase.isBlocked(null, "You WIN a prize"));
    }
}
