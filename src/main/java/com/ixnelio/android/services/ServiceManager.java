package com.ixnelio.android.services;

import android.content.Context;
import android.content.Intent;

import android.os.ResultReceiver;

import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.android.services.lss.LiveSyncService;

/**
 * Starts the app's background services.
 */
public final class ServiceManager {

    private ServiceManager() {}

    /**
     * Starts the data sync with the event data server.
     */
    public static void doSyncEntitiesOnDashboard(Context context) {
        // A start while a sync is already running does no work, since the service lets only one
        // sync run at a time.
        context.startService(new Intent(context, DataSyncService.class));
    }

    public static boolean isDataSyncServiceUpdating() {
        return DataSyncService.isUpdating();
    }

    /**
     * Starts the live sync of the type ("messages" for the activity stream, null for all); the
     * receiver, when given, is told when it ends.
     */
    public static void doSyncLiveData(Context context, ResultReceiver receiver, String type) {
        // Either extra may be null, and the service then reads null for it.
        context.startService(new Intent(context, LiveSyncService.class).putExtra(LiveSyncService.EXTRA_TYPE, type)
                .putExtra(LiveSyncService.EXTRA_RECEIVER, receiver));
    }

    public static void doSyncLiveDataFull(Context context, ResultReceiver receiver) {
        doSyncLiveData(context, receiver, null);
    }

    public static boolean isLiveSyncServiceRunning(Context context) {
        return LiveSyncService.isRunning();
    }
}
