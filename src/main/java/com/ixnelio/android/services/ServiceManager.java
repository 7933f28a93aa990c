package com.ixnelio.android.services;

import android.content.Context;
import android.content.Intent;

import com.ixnelio.android.services.dss.DataSyncService;

/**
 * Starts the app's background services.
 */
public final class ServiceManager {

    private ServiceManager() {}

    /**
     * Starts the data sync with the event data server.
     */
    public static void doSyncEntitiesOnDashboard(Context context) {
        context.startService(new Intent(context, DataSyncService.class));
    }

    public static boolean isDataSyncServiceUpdating() {
        return DataSyncService.isUpdating();
    }
}
