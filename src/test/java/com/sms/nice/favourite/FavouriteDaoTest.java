package com.sms.nice.favourite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sms.nice.util.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FavouriteDaoTest {

    /**
     * Every record shares one address, so only name, body and date vary between inserts.
     */
    private static FavouriteDao.FavouriteRecord record(String name, String body, String date) {
        FavouriteDao.FavouriteRecord r = new FavouriteDao.FavouriteRecord();
        r.name = name;
        r.address = "+15550003333";
        r.body = body;
        r.date = date;
        return r;
    }

    @Test
    public void sameNameAndBodyIsSavedOnceAndDeleteEmptiesTheList() {
        // Drops the DatabaseHelper singleton so the DAO opens a database for this test's
        // application instead of reusing an earlier one.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "instance", null);
        long id = FavouriteDao.insert(record("Ann", "see you", "1000"));
        assertTrue(id > 0);
        // A second insert with the same name and body returns -1 even though its date differs.
        assertEquals(-1, FavouriteDao.insert(record("Ann", "see you", "2000")));
        // The same body under another name counts as a different favourite.
        assertTrue(FavouriteDao.insert(record("Bob", "see you", "1000")) > 0);
        assertEquals(2, FavouriteDao.queryAll().size());

        FavouriteDao.delete(String.valueOf(id));
        assertEquals("Bob", FavouriteDao.queryAll().get(0).name);
        FavouriteDao.delete(String.valueOf(FavouriteDao.queryAll().get(0).id));
        // queryAll gives null, not an empty list, once no row is left.
        assertNull(FavouriteDao.queryAll());
    }
}
