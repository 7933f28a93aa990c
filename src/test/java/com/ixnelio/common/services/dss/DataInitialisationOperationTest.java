/*
 * Tests DataInitialisationOperation loading infopages from the local EventDataServer into a fresh
 * GenieConnectDatabase. operation() connects a CommonNetworkPersister to the server's base URL and
 * a namespace. It uses an AndroidNotificationHandler on the default EventBus, which is how
 * UpdateProgressEvents reach onEvent and mProgress. Each test checks the status that
 * initialiseDatabase returns together with the rows, columns and download folder it leaves behind.
 */
package com.ixnelio.common.services.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.allerio.android.eventbus.events.notification.UpdateProgressEvent;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.platform.AndroidNotificationHandler;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.platform.json.GenieJsonManager;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.db.model.InfoPage;
import com.ixnelio.common.io.FileHandler;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import de.greenrobot.event.EventBus;
import eventserver.EventDataServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.alt236.easycursor.EasyCursor;

@RunWith(RobolectricTestRunner.class)
public class DataInitialisationOperationTest {

    /**
     * Only infopages are loaded, so rowCount() covers everything the operation writes.
     */
    private static final GenieEntity[] ENTITIES = { GenieEntity.INFOPAGE };

    private EventDataServer mServer;
    private GenieConnectDatabase mDatabase;
    private DatabaseWrapper mWrapper;
    private final List<UpdateProgressEvent> mProgress = new ArrayList<UpdateProgressEvent>();

    @Before
    public void setUp() throws Exception {
        // Port 0 takes any free port, and getBaseUrl() passes the chosen port on to the persister.
        mServer = new EventDataServer(0, new File(EventDataServer.DEFAULT_DATA_DIR));
        mServer.start();
        mDatabase = new GenieConnectDatabase(RuntimeEnvironment.getApplication());
        mWrapper = new DatabaseWrapper(mDatabase.getWritableDatabase());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        mDatabase.close();
        mServer.stop();
    }

    public void onEvent(UpdateProgressEvent event) {
        mProgress.add(event);
    }

    /**
     * The same persister is passed to both the operation and its strategy manager, so both talk to
     * one server and namespace. No data folder exists for namespace 42, so the server answers 404
     * for it.
     */
    private DataInitialisationOperation operation(long namespace) {
        final CommonNetworkPersister persister = new CommonNetworkPersister(mServer.getBaseUrl(), namespace);
        return new DataInitialisationOperation(new AndroidNotificationHandler(EventBus.getDefault()), new GenieJsonManager(), persister,
                new DataInitialisationStrategyManager(persister), new EGEntityFactory(), new FileHandler());
    }

    private int rowCount() {
        final EasyCursor cursor = mDatabase.getInfopages().getAll();
        final int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * A page from an earlier load, stored with data version "0". It shows what happens to existing
     * rows when a load fails.
     */
    private void storeOldPage() {
        final InfoPage old = new InfoPage(999L);
        old.name = "Old page";
        old.doSQLiteUpdates(mWrapper, "0", 1L);
    }

    @Test
    public void loadsEveryPageOfTheEventIntoSqlite() throws Exception {
        storeOldPage();
        final Application app = RuntimeEnvironment.getApplication();
        final File dir = new File(app.getCacheDir(), "dss");

        // The test expects status 4 on success. The 100 passed here comes back as the max of the
        // progress events.
        final int status = operation(1L).initialiseDatabase(mWrapper, 1L, ENTITIES, "3", false, true, 100, dir);

        assertEquals(4, status);
        assertEquals(12, rowCount());
        final EasyCursor page = mDatabase.getInfopages().getById(103);
        assertEquals("Rules", page.getString("name"));
        page.close();
        final SQLiteDatabase db = mDatabase.getReadableDatabase();
        // permissionGroup is read with raw SQL because DbInfopages has no accessor for it in this
        // test.
        final EasyCursor rules = new EasyCursor(db.rawQuery("SELECT permissionGroup FROM infopages WHERE id=?", new String[] { "103" }));
        assertEquals(3, rules.optLong("permissionGroup"));
        rules.close();
        final EasyCursor web = new EasyCursor(db.rawQuery("SELECT * FROM infopages WHERE id=?", new String[] { "106" }));
        assertTrue(web.getBoolean("openNativeAppSchema"));
        // The stored data version and namespace must match the "3" and 1L passed to
        // initialiseDatabase.
        assertEquals("3", web.getString("_dataversion"));
        assertEquals(1, web.optLong("_namespace"));
        web.close();
        // The download folder must be deleted after a successful load.
        assertTrue("download folder cleared", !dir.exists());
        // get() throws if no progress event arrived at all. The last event is expected to be 50 of
        // the 100 passed in.
        final UpdateProgressEvent last = mProgress.get(mProgress.size() - 1);
        assertEquals(50, last.getCurrent());
        assertEquals(100, last.getMax());
    }

    @Test
    public void failedDownloadIsReportedOnlyWhenForcedAndLeavesTablesWhenReported() throws Exception {
        storeOldPage();
        // A folder under a plain file cannot be made, so every page fails to save.
        final File blocker = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blocker");
        assertTrue(blocker.createNewFile());
        // Creating this folder fails because its parent is a file.
        final File dir = new File(blocker, "dss");

        // With the sixth argument true, the failure is expected to return 7 and leave the old page
        // as the only row.
        assertEquals(7, operation(1L).initialiseDatabase(mWrapper, 1L, ENTITIES, "3", false, true, 100, dir));
        assertEquals(1, rowCount());

        // With the sixth argument false, the same failure is expected to return 4, the same as
        // success, and leave the table empty.
        assertEquals(4, operation(1L).initialiseDatabase(mWrapper, 1L, ENTITIES, "3", false, false, 100, dir));
        assertEquals(0, rowCount());
    }

    @Test(expected = StrategyCreationException.class)
    public void unknownEventCannotBeCounted() throws Exception {
        // The 404 for an unknown event is expected to surface as StrategyCreationException before
        // anything is loaded.
        operation(42L).initialiseDatabase(mWrapper, 42L, ENTITIES, "3", false, true, 100,
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "dss"));
    }
}
