/*
 * Tests DbInfopages reads against a fresh GenieConnectDatabase for each test, which tearDown
 * closes. setUp stores three pages through InfoPage.doSQLiteUpdates. link() writes join rows
 * straight into the games and trophies link tables. names() turns a cursor's name column into one
 * space-separated string, so one assertion checks both order and duplicates.
 */
package com.ixnelio.android.db.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.common.db.model.InfoPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.alt236.easycursor.EasyCursor;

@RunWith(RobolectricTestRunner.class)
public class DbInfopagesTest {

    private GenieConnectDatabase mDatabase;
    private DbInfopages mInfopages;

    @Before
    public void setUp() {
        mDatabase = new GenieConnectDatabase(RuntimeEnvironment.getApplication());
        final DatabaseWrapper wrapper = new DatabaseWrapper(mDatabase.getWritableDatabase());
        page(wrapper, 1L, "welcome", "page");
        page(wrapper, 2L, "Agenda", "page");
        page(wrapper, 3L, "Venue", "web");
        mInfopages = mDatabase.getInfopages();
    }

    @After
    public void tearDown() {
        mDatabase.close();
    }

    /**
     * Stores a page through the model's own update method, unlike link(), which inserts raw rows.
     */
    private static void page(DatabaseWrapper wrapper, Long id, String name, String type) {
        final InfoPage page = new InfoPage(id);
        page.name = name;
        page.type = type;
        page.doSQLiteUpdates(wrapper, "1", 1L);
    }

    /**
     * owner is the name of the owner's id column. Nothing stops the same link from being inserted
     * twice, and the ordering test relies on that.
     */
    private void link(String table, String owner, long ownerId, long page, int seqNo) {
        final ContentValues row = new ContentValues();
        row.put(owner, ownerId);
        row.put("secondaryinfopages", page);
        row.put("seqNo", seqNo);
        mDatabase.getWritableDatabase().insert(table, null, row);
    }

    /**
     * Walks the cursor from first row to past the last and then closes it, so the caller must not
     * use it again. An empty cursor gives "".
     */
    private static String names(EasyCursor cursor) {
        final StringBuilder names = new StringBuilder();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            names.append(cursor.getString("name")).append(' ');
        }
        cursor.close();
        return names.toString().trim();
    }

    @Test
    public void readsAllAndById() {
        assertEquals(3, mInfopages.getAll().getCount());
        final EasyCursor venue = mInfopages.getById(3);
        assertEquals("Venue", venue.getString("name"));
        assertEquals(3, venue.optLong("_id"));
        assertEquals("web", venue.optString("type"));
        // The test expects an unknown id to give an empty cursor, on which the opt getters return
        // "" and 0 instead of throwing.
        final EasyCursor missing = mInfopages.getById(99);
        assertEquals(0, missing.getCount());
        assertEquals("", missing.optString("name"));
        assertEquals(0, missing.optLong("id"));
    }

    @Test
    public void linkedPagesComeBySeqNoThenNameOnce() {
        // Game 5 links page 3 at seqNo 2, and pages 1 and 2 at seqNo 1, with page 2 linked twice.
        // Game 6's link must not show up. The expected order is seqNo 1 first, sorted by name
        // (Agenda, then welcome). Page 2 appears only once, and Venue comes last.
        link("games_secondaryinfopages", "games_id", 5, 3, 2);
        link("games_secondaryinfopages", "games_id", 5, 1, 1);
        link("games_secondaryinfopages", "games_id", 5, 2, 1);
        link("games_secondaryinfopages", "games_id", 5, 2, 1);
        link("games_secondaryinfopages", "games_id", 6, 3, 0);
        assertEquals("Agenda welcome Venue", names(mInfopages.getInfopagesForGame(5)));

        // Venue at seqNo 0 comes before welcome at seqNo 4, even though "welcome" would not sort
        // first by name. This shows seqNo wins over name.
        link("trophies_secondaryinfopages", "trophies_id", 5, 3, 0);
        link("trophies_secondaryinfopages", "trophies_id", 5, 1, 4);
        assertEquals("Venue welcome", names(mInfopages.getInfopagesForTrophy(5)));
        // A trophy with no link rows gives an empty cursor.
        assertTrue(mInfopages.getInfopagesForTrophy(7).getCount() == 0);
    }
}
