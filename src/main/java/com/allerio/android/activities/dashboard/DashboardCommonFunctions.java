package com.allerio.android.activities.dashboard;

import android.app.Activity;

import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.services.dss.DataSyncService;

public class DashboardCommonFunctions {

    /**
     * Starts the data sync when no data of the event is stored yet.
     */
    public void downloadDataIfNecessary(Activity activity, AppConfig config) {
        // Checked per namespace: an event that already has stored data is not synced here.
        if (!DataSyncService.hasData(activity, config.getNamespace())) {
            ServiceManager.doSyncEntitiesOnDashboard(activity);
        }
    }
}
