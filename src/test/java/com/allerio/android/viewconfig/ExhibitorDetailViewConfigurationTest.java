/*
 * Checks that ExhibitorDetailViewConfiguration picks an exhibitor's tabs from rows linked to it
 * and from the app config. Each test writes rows straight into the DataStoreSingleton database
 * with insert(). tabs() then builds the configuration with the ExhibitorRepository from the
 * application's object graph. It flattens the tabs into one string, so a single assertEquals
 * checks tab order, types, children and tags together.
 */
package com.allerio.android.viewconfig;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.viewconfig.base.ViewConfigurationElement;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.repository.ExhibitorRepository;
import com.ixnelio.common.db.model.Exhibitor;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailViewConfigurationTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * The default app config. The first test expects it to show the Activity Stream tab, and the
     * second test turns that tab off with its own config.
     */
    private final AppConfig mConfig = DataStoreSingleton.getInstance(mApp).getConfig(mApp, false);

    /**
     * Only the id is set and every other field keeps its Java default. So unless a test sets a
     * field, only the linked rows can add tabs.
     */
    private static Exhibitor exhibitor(long id) {
        final Exhibitor exhibitor = new Exhibitor();
        exhibitor.id = id;
        return exhibitor;
    }

    /**
     * The arguments come as column/value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * when reading i + 1. Every value is stored as a string.
     */
    private void insert(String table, String... columnsAndValues) {
        final ContentValues row = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        final SQLiteDatabase db = DataStoreSingleton.getInstance(mApp).getDB().getWritableDatabase();
        db.insert(table, null, row);
    }

    /**
     * Writes "title:type" for each tab, adds "/title#tag" for each child, and separates tabs with
     * spaces. trim() drops the last space, so no tabs gives "". For example, exhibitor 202 gives
     * "Downloads:VerticalContainer/Exhibitors#100 Activity Stream:ActivityStream".
     */
    private String tabs(Exhibitor exhibitor, AppConfig config) {
        final ExhibitorRepository repo = AlleRioApplication.getObjectGraph().get(ExhibitorRepository.class);
        final StringBuilder titles = new StringBuilder();
        for (ViewConfigurationElement tab : new ExhibitorDetailViewConfiguration(exhibitor, repo, config, mApp).getTabs()) {
            titles.append(tab.getTitle()).append(':').append(tab.getType());
            for (ViewConfigurationElement child : tab.getChildElements()) {
                titles.append('/').append(child.getTitle()).append('#').append(child.getTag());
            }
            titles.append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void relatedRowsDecideTheTabsAndNounsNameThem() {
        // Exhibitor 201 gets a session, product 31 and downloadable 41. Downloadable 42 reaches it
        // only through product 31, which is why Downloads gets a second child, Products#101.
        // Exhibitor 202 shares only downloadable 41.
        insert("sessions_exhibitors", "sessions_id", "1", "exhibitors", "201");
        insert("products", "id", "31", "exhibitor", "201");
        insert("exhibitors_downloadables", "exhibitors_id", "201", "downloadables", "41");
        insert("downloadables", "id", "42", "name", "Catalogue");
        insert("products_downloadables", "products_id", "31", "downloadables", "42");
        insert("exhibitors_downloadables", "exhibitors_id", "202", "downloadables", "41");
        final Exhibitor full = exhibitor(201);
        full.fullDescription = "Hand tools";

        // The fullDescription set above is what adds Info here. The expected tab order is Info,
        // Talks, Products, Downloads, Activity Stream.
        assertEquals("Info:Info Talks:EntityList Products:EntityList Downloads:VerticalContainer/Exhibitors#100/Products#101"
                + " Activity Stream:ActivityStream", tabs(full, mConfig));
        // Exhibitor 202 has no description, sessions or products. Its Downloads tab keeps only the
        // child for the exhibitor's own files.
        assertEquals("Downloads:VerticalContainer/Exhibitors#100 Activity Stream:ActivityStream", tabs(exhibitor(202), mConfig));
    }

    @Test
    public void infoTabNeedsLocationsDescriptionContactOrAddress() throws Exception {
        // Turns the activity stream off and leaves nouns empty. That way the Info tab is the only
        // tab left that these assertions can see.
        final AppConfig noStream = new AppConfig(new JSONObject(
                "{\"widgets\": {\"exhibitors\": {\"showActivityStream\": false}}, \"nouns\": {}}"));
        // An exhibitor with no linked rows and no fields gets no tabs at all, so the string is
        // empty.
        assertEquals("", tabs(exhibitor(204), noStream));

        // A location link, a web address or a postcode each adds the Info tab on its own.
        insert("exhibitors_locations", "exhibitors_id", "205", "locations", "9");
        assertEquals("Info:Info", tabs(exhibitor(205), noStream));
        final Exhibitor contact = exhibitor(206);
        contact.www = "http://kite.example";
        assertEquals("Info:Info", tabs(contact, noStream));
        final Exhibitor address = exhibitor(207);
        address.postcode = "1000-001";
        assertEquals("Info:Info", tabs(address, noStream));
    }
}
