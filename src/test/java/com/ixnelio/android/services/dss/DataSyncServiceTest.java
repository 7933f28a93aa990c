/*
 * Runs a whole DataSyncService sync against the local EventDataServer. It then checks the
 * singleton database, the "datasync" preferences and the events that were sent. Each test starts a
 * server on a data folder and may store an older version and pages first. Then sync() starts the
 * service the way the app does and waits for it to finish. tearDown stops mServer, so every test
 * must call startServer.
 */
package com.ixnelio.android.services.dss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.TestHost;
import com.allerio.android.eventbus.events.dataupdate.UpdateApplySuccessEvent;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.common.db.model.InfoPage;

import de.greenrobot.event.EventBus;
import eventserver.EventDataServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSyncServiceTest {

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private EventDataServer mServer;
    /**
     * Counts BROADCAST_SERVER_CHECK_COMPLETED broadcasts. sync() requires exactly one.
     */
    private int mCompleted;
    /**
     * Counts UpdateApplySuccessEvent posts. The tests expect one after deltas are applied and none
     * after a full load or a rejected delta.
     */
    private int mApplied;

    private void startServer(File dataDir) throws Exception {
        mServer = TestHost.startServer(dataDir);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        mServer.stop();
    }

    /**
     * Must stay public and named onEvent, because greenrobot EventBus 2 finds subscriber methods
     * by that name through reflection.
     */
    public void onEvent(UpdateApplySuccessEvent event) {
        mApplied++;
    }

    /** Starts the sync as the app does and runs it as the host would, until it ends. */
    private void sync() throws Exception {
        // Registering here, not in a setup method, means only events from this sync are counted.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mCompleted++;
            }
        }, new IntentFilter(DataSyncService.BROADCAST_SERVER_CHECK_COMPLETED));

        // Robolectric records the intent a started service gets but does not run it. So the
        // recorded intent is taken and run by hand with create() and startCommand(0, 1).
        ServiceManager.doSyncEntitiesOnDashboard(mApp);
        final Intent started = shadowOf(mApp).getNextStartedService();
        Robolectric.buildService(DataSyncService.class, started).create().startCommand(0, 1);
        // Polls every 50 ms until ServiceManager stops reporting an update, for at most 30
        // seconds. If the time runs out, the loop just ends and the assertions below decide the
        // result.
        final long end = System.currentTimeMillis() + 30000;
        while (ServiceManager.isDataSyncServiceUpdating() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Draining the main looper delivers the local broadcast before mCompleted is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mCompleted);
    }

    private SQLiteDatabase db() {
        return DataStoreSingleton.getInstance(mApp).getDB().getWritableDatabase();
    }

    /**
     * Gives 0 when no version was ever stored, which is the state of a first sync.
     */
    private int version() {
        return mApp.getSharedPreferences("datasync", Context.MODE_PRIVATE).getInt("dataversion_1", 0);
    }

    private void storeVersion(int version) {
        mApp.getSharedPreferences("datasync", Context.MODE_PRIVATE).edit().putInt("dataversion_1", version).commit();
    }

    /**
     * Gives null when the row does not exist, which is how deletions are checked. The table name
     * is joined into the SQL text, so it must come from the tests' own literals.
     */
    private String name(String table, long id) {
        final Cursor cursor = db().rawQuery("SELECT name FROM " + table + " WHERE id=?", new String[] { String.valueOf(id) });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private void storePage(long id, String name) {
        final InfoPage page = new InfoPage(id);
        page.name = name;
        page.doSQLiteUpdates(new DatabaseWrapper(db()), "1", 1L);
    }

    @Test
    public void firstSyncLoadsEverythingAndStoresTheVersion() throws Exception {
        // A relative path, so it depends on the directory the tests run from.
        startServer(new File(EventDataServer.DEFAULT_DATA_DIR));
        sync();
        assertEquals(3, version());
        assertEquals("Floor plan", name("infopages", 112));
        assertEquals("Blank Booth", name("exhibitors", 204));
        // Reaching version 3 with no UpdateApplySuccessEvent shows that a first sync loads
        // everything instead of applying deltas.
        assertEquals(0, mApplied);
    }

    @Test
    public void newerVersionAppliesDeltasInOrder() throws Exception {
        startServer(new File(EventDataServer.DEFAULT_DATA_DIR));
        // With version 1 stored, the deltas after it are expected to delete page 113, rename page
        // 102 and add page 112 and exhibitor 203. This should send exactly one
        // UpdateApplySuccessEvent.
        storeVersion(1);
        storePage(113, "Old timetable");
        storePage(102, "Old venue");

        sync();

        assertEquals(3, version());
        assertEquals(null, name("infopages", 113));
        assertEquals("Venue", name("infopages", 102));
        assertEquals("Floor plan", name("infopages", 112));
        assertEquals("Vela Studio", name("exhibitors", 203));
        assertEquals(1, mApplied);
    }

    @Test
    public void malformedDeltaLeavesDatabaseAndVersion() throws Exception {
        // Builds event 1 under the temporary folder at version 5. Delta 4 is valid JSON, but delta
        // 5 is cut off partway through.
        final File event = mTemp.newFolder("events", "1");
        final File deltas = new File(event, "deltas");
        assertTrue(deltas.mkdir());
        Files.write(new File(event, "version.json").toPath(), "{\"version\": 5}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(deltas, "4.json").toPath(),
                "[{\"updates\": {\"infopages\": [{\"id\": 101, \"name\": \"Changed\"}]}}]".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(deltas, "5.json").toPath(), "[{\"updates\": {\"infopages\": [{\"id\": ".getBytes(StandardCharsets.UTF_8));
        startServer(mTemp.getRoot());
        // With version 3 stored, deltas 4 and 5 are both due. The assertions expect neither to be
        // kept: the version stays 3, page 101 keeps "Welcome" although delta 4 alone would have
        // changed it, and no success event is sent.
        storeVersion(3);
        storePage(101, "Welcome");

        sync();

        assertEquals(3, version());
        assertEquals("Welcome", name("infopages", 101));
        assertEquals(0, mApplied);
    }
}
