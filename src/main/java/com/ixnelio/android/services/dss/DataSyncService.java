/*
 * Runs a data sync as a started service on its own thread, with a static flag allowing one run at
 * a time in the process. sync chooses between a full initial load and applying delta files, based
 * on a per-namespace version in the preferences, and saves the server version only when that step
 * succeeds. applyDeltas downloads every delta into the namespace's folder before handing the list
 * to the delta parser. hasData and isUpdating let other code read the saved version and the
 * running flag.
 */
package com.ixnelio.android.services.dss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.eventbus.events.dataupdate.UpdateApplySuccessEvent;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.container.DeltaReturn;
import com.ixnelio.android.net.providers.DeltaUtils;
import com.ixnelio.android.platform.DatabaseWrapper;
import com.ixnelio.common.db.entityfactory.GenieEntity;
import com.ixnelio.common.net.providers.CommonNetworkPersister;
import com.ixnelio.common.services.dss.DataInitialisationOperation;
import com.ixnelio.common.services.dss.StrategyCreationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import dagger.ObjectGraph;
import de.greenrobot.event.EventBus;

/**
 * Brings the database up to the server's data version: the initial load when nothing is stored,
 * else the delta files since the stored version. Always ends with BROADCAST_SERVER_CHECK_COMPLETED.
 */
public class DataSyncService extends Service {

    public static final String BROADCAST_SERVER_CHECK_COMPLETED = "com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED";

    /** The entities that have a model and are loaded into the database. */
    static final GenieEntity[] SYNCED_ENTITIES = { GenieEntity.INFOPAGE, GenieEntity.EXHIBITOR, GenieEntity.GAME, GenieEntity.SURVEYS };

    private static final String PREFERENCES = "datasync";
    /**
     * The namespace is appended, as "dataversion_12" for namespace 12, so each event keeps its own
     * version; 0 or absent means no data is stored.
     */
    private static final String KEY_DATA_VERSION = "dataversion_";
    /**
     * Static so every start of the service sees the same flag; it is true only while a sync thread
     * runs.
     */
    private static final AtomicBoolean sUpdating = new AtomicBoolean(false);

    public static boolean isUpdating() {
        return sUpdating.get();
    }

    /**
     * True when data of the event is stored.
     */
    public static boolean hasData(Context context, Long namespace) {
        return context.getSharedPreferences(PREFERENCES, MODE_PRIVATE).getInt(KEY_DATA_VERSION + namespace, 0) > 0;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Only the call that flips false to true starts a thread; a start that arrives while a
        // sync runs is dropped, not queued.
        if (sUpdating.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sync();
                    } finally {
                        sUpdating.set(false);
                        stopSelf();
                    }
                }
            }, "DataSync").start();
        }
        // Not sticky: if the process dies during a sync, the system does not restart the service,
        // and the work waits for the next start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sync() {
        final ObjectGraph graph = AlleRioApplication.getObjectGraph();
        final CommonNetworkPersister persister = graph.get(CommonNetworkPersister.class);
        final Long namespace = persister.getNamespace();
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
        final String versionKey = KEY_DATA_VERSION + namespace;
        final GenieConnectDatabase db = DataStoreSingleton.getInstance(this).getDB();
        try {
            final int serverVersion = persister.getDataVersion();
            final int localVersion = preferences.getInt(versionKey, 0);
            Log.info("^ DSS: local data version " + localVersion + ", server " + serverVersion);
            // A local version of 0 means nothing is stored, so the whole database is built for
            // SYNCED_ENTITIES at the server version and no deltas are fetched.
            if (localVersion == 0) {
                final int status = graph.get(DataInitialisationOperation.class).initialiseDatabase(new DatabaseWrapper(db.getWritableDatabase()), namespace,
                        SYNCED_ENTITIES, String.valueOf(serverVersion), DataStoreSingleton.getInstance(this).isMultiEventActive(), false, 100,
                        new File(getCacheDir(), "dss"));
                // The version is saved only for status 4; any other status leaves it at 0, so the
                // next sync tries the initial load again.
                if (status == 4) {
                    preferences.edit().putInt(versionKey, serverVersion).commit();
                }
            } else if (serverVersion > localVersion && applyDeltas(graph, persister, localVersion, serverVersion, db)) {
                preferences.edit().putInt(versionKey, serverVersion).commit();
                graph.get(EventBus.class).post(new UpdateApplySuccessEvent());
            }
        } catch (IOException | StrategyCreationException e) {
            Log.err("^ DSS: data sync failed", e);
        } finally {
            // Sent in finally, so listeners get it after success, after no change and after a
            // failed sync alike.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST_SERVER_CHECK_COMPLETED));
        }
    }

    private boolean applyDeltas(ObjectGraph graph, CommonNetworkPersister persister, int localVersion, int serverVersion, GenieConnectDatabase db)
            throws IOException {
        final File dir = new File(DeltaUtils.getFullDeltasDirectory(this, persister.getNamespace()));
        final List<Pair<String, Integer>> deltas = new ArrayList<Pair<String, Integer>>();
        // The deltas are taken in the iteration order of the map the persister returns, and the
        // list keeps that order for the parser.
        for (Map.Entry<String, Integer> delta : persister.getDeltaList(localVersion).entrySet()) {
            // One failed download abandons the whole update before any parsing, so no delta is
            // applied and the stored version stays.
            if (!persister.downloadDeltaToFile(delta.getKey(), dir).isSuccesful()) {
                return false;
            }
            deltas.add(new Pair<String, Integer>(delta.getKey(), delta.getValue()));
        }
        // The parser's result is what sync uses to decide whether to save serverVersion.
        return graph.get(DeltaV2Provider.class).parse(new DeltaReturn(deltas), String.valueOf(serverVersion), db.getWritableDatabase());
    }
}
