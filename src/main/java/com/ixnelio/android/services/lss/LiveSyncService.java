/*
 * Runs a live sync on a background thread. It downloads the live JSON for the logged-in visitor
 * and, inside one transaction, replaces the rows of each live table the answer holds. It then
 * clears notifications, sends completion and badge-refresh local broadcasts, answers the caller's
 * ResultReceiver and stops itself. The static sRunning flag lets only one sync run at a time
 * across all instances, and a start command that arrives during a sync is dropped without reply.
 */
package com.ixnelio.android.services.lss;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the live data (the activity stream's posts, the surveys submitted) for the visitor and stores it, then sends
 * LIVE_SYNC_COMPLETED and REFRESH_BADGES.
 */
public class LiveSyncService extends Service {

    /**
     * Live data type sent to the server; when the extra is absent it is null, which getLiveData
     * treats as all types.
     */
    public static final String EXTRA_TYPE = "type";
    /**
     * Optional ResultReceiver that gets code 0 and no data when the sync ends, whether it
     * succeeded or failed.
     */
    public static final String EXTRA_RECEIVER = "receiver";

    /** Whether the app's notifications are cleared once a live sync ends. */
    public static volatile boolean cleanAllNotifications = true;

    /** The tables that the live data fills, each replaced whole when the server sends it. */
    private static final String[] LIVE_TABLES = { "activitystream", "submittedsurveys" };

    /**
     * True while a sync thread runs; compareAndSet makes claiming it atomic, so two start commands
     * cannot both begin a sync.
     */
    private static final AtomicBoolean sRunning = new AtomicBoolean(false);

    public static boolean isRunning() {
        return sRunning.get();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A start command during a running sync returns without syncing or replying, so its
        // receiver is never called.
        if (sRunning.compareAndSet(false, true)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sync(intent.getStringExtra(EXTRA_TYPE));
                    } finally {
                        sRunning.set(false);
                        finished((ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER));
                    }
                }
            }, "LiveSync").start();
        }
        // NOT_STICKY, so a sync killed by the system is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void sync(String type) {
        final CommonNetworkPersister persister = AlleRioApplication.getObjectGraph().get(CommonNetworkPersister.class);
        final SQLiteDatabase db = DataStoreSingleton.getInstance(this).getDB().getWritableDatabase();
        try {
            // The download runs before the transaction opens, so the database is not held during
            // the network call; a visitor id of 0 means no visitor to the server.
            final JSONObject live = new JSONObject(persister.getLiveData(type, VisitorLoginManager.instance().getVisitorId()));
            db.beginTransaction();
            // A table missing from the answer keeps its rows; one present, even as an empty array,
            // is emptied and refilled, so "activitystream": [] clears all posts.
            for (String table : LIVE_TABLES) {
                final JSONArray rows = live.optJSONArray(table);
                if (rows == null) {
                    continue;
                }
                db.delete(table, null, null);
                for (int i = 0; i < rows.length(); i++) {
                    final JSONObject row = rows.getJSONObject(i);
                    final ContentValues values = new ContentValues();
                    for (Iterator<String> columns = row.keys(); columns.hasNext();) {
                        final String column = columns.next();
                        // Each JSON key is taken as a column and each value stored as text or SQL
                        // NULL; a key that is no column makes insertOrThrow throw and fails the
                        // whole sync.
                        values.put(column, row.isNull(column) ? null : row.getString(column));
                    }
                    db.insertOrThrow(table, null, values);
                }
            }
            // Reached only after every present table was written; without this mark, ending the
            // transaction discards all deletes and inserts, so a half-applied sync does not
            // remain.
            db.setTransactionSuccessful();
        } catch (IOException | JSONException | android.database.SQLException e) {
            Log.err("^ LSS: live sync failed", e);
        } finally {
            DbHelper.endTransaction(db);
        }
    }

    private void finished(ResultReceiver receiver) {
        // The flag is static and volatile, so code on another thread can turn the clearing off for
        // later syncs.
        if (cleanAllNotifications) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
        }
        final LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
        broadcasts.sendBroadcast(new Intent("com.allerio.android.LIVE_SYNC_COMPLETED"));
        broadcasts.sendBroadcast(new Intent("com.allerio.android.REFRESH_BADGES"));
        // Code 0 is sent after failure too; the receiver learns only that the sync ended.
        if (receiver != null) {
            receiver.send(0, null);
        }
        // The service stops once each sync has reported.
        stopSelf();
    }
}
