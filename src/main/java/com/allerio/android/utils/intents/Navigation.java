package com.allerio.android.utils.intents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.eventbus.events.LoginLogoutEvent;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ProoferUtils;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public final class Navigation {

    private Navigation() {}

    /**
     * Handles the items of the home menus; false for any other item.
     */
    public static boolean onMenuItemClick(final Activity activity, MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.menu_login) {
            if (VisitorLoginManager.instance().isVisitorAuthenticated()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VisitorLoginManager.instance().logout();
                        } catch (IOException e) {
                            Log.err("^ NAV: logout not told to the server", e);
                        }
                        AlleRioApplication.getObjectGraph().get(EventBus.class).post(new LoginLogoutEvent());
                    }
                }, "Logout").start();
            } else {
                activity.startActivityForResult(new Intent(activity, LoginActivity.class), LoginActivity.REQUEST_LOGIN);
            }
            return true;
        } else if (id == R.id.menu_refresh) {
            ServiceManager.doSyncEntitiesOnDashboard(activity);
            ServiceManager.doSyncLiveDataFull(activity, null);
            return true;
        } else if (id == R.id.menu_reload_artwork) {
            ProoferUtils.getApplicationArtwork(activity, DataStoreSingleton.getInstance(activity).getConfig(activity, false), true, true, true);
            return true;
        }
        return false;
    }

    /**
     * Starts the activity; false, with nothing started, when no app handles the intent.
     */
    public static boolean startActivityCarefully(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.warn("^ NAV: nothing handles " + intent);
            return false;
        }
    }
}
