package com.allerio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.android.platform.json.GenieJsonObject;
import com.ixnelio.common.db.entityfactory.EGEntityFactory;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import eventserver.EventDataServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the host does for the app under Robolectric: the event data server stand-in on the
 * config's port, the started services run, the main looper idled until a condition holds.
 */
public final class TestHost {

    private TestHost() {}

    public static EventDataServer startServer() throws Exception {
        return startServer(new File(EventDataServer.DEFAULT_DATA_DIR));
    }

    public static EventDataServer startServer(File dataDir) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final int port = URI.create(DataStoreSingleton.getInstance(app).getConfig(app, false).getServerUrl()).getPort();
        final EventDataServer server = new EventDataServer(port, dataDir);
        server.start();
        return server;
    }

    /** Stores the stand-in's records of the entity as the sync does, without the network. */
    public static void store(GenieEntity entity) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final DatabaseWrapper db = new DatabaseWrapper(DataStoreSingleton.getInstance(app).getDB().getWritableDatabase());
        final JSONArray pages = new JSONArray(new String(Files.readAllBytes(new File(EventDataServer.DEFAULT_DATA_DIR, "events/1/" + entity.getEntityName() + ".json").toPath()), "UTF-8"));
        for (int i = 0; i < pages.length(); i++) {
            // A new factory for each page; pages are written in file order, so later rows replace
            // earlier ones with the same key.
            new EGEntityFactory().createSyncableInstance(entity, GenieJsonObject.fromRaw(pages.getJSONObject(i))).doSQLiteUpdates(db, "3", 1L);
        }
    }

    /** Runs each service started so far; returns how many. */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() throws Exception {
        int count = 0;
        Intent intent;
        // The loop drains the queue, so a service started by a service run here is also run before
        // returning.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            final Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // ++count gives start ids 1, 2, 3 in order; each service is created fresh and never
            // destroyed.
            Robolectric.buildService(type, intent).create().startCommand(0, ++count);
        }
        return count;
    }

    /** Clicks the action bar's home (up) control as a user does; false when the screen shows none. */
    public static boolean clickHome(Activity activity) {
        // Throws when the layout has no R.id.action_bar ViewGroup.
        final ViewGroup bar = (ViewGroup) activity.findViewById(R.id.action_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The first shown image button in the bar is taken as the home control.
            if (bar.getChildAt(i) instanceof ImageButton && bar.getChildAt(i).isShown()) {
                return bar.getChildAt(i).performClick();
            }
        }
        return false;
    }

    /** Idles the main looper until the condition holds, for at most 20 seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 20000;
        // Wall-clock deadline; the 20 ms sleep lets background threads post work before the next
        // idle.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition runs on the test thread after the looper is idle; an exception from it
            // ends the wait.
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        // Returns false rather than throwing; callers assert the result where they need it.
        return false;
    }
}
