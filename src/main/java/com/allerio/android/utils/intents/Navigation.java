/*
 * Holds the app's screen navigation: it answers the home menu items, maps a dashboard or list
 * module to the intent of its screen, and opens an info page from a tapped list row. Each start
 * goes through startActivityCarefully, which turns a missing handler into a logged false instead
 * of a crash. getWidgetIntent is the one place that maps a widget to its activity and extras, and
 * both onEntityItemClick and GenieIntentFactory go through it. The menu handler shares the
 * singleton login state, event bus and sync service with the rest of the app.
 */
package com.allerio.android.utils.intents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.activities.gamification.GameDetailsScreen;
import com.allerio.android.activities.infopages.InfoPageActivity;
import com.allerio.android.activities.infopages.NavigationListActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.eventbus.events.LoginLogoutEvent;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ProoferUtils;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.repository.InfoPageRepository;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import de.greenrobot.event.EventBus;

import java.io.IOException;

public final class Navigation {

    private Navigation() {}

    /**
     * Handles the items of the home menus; false for any other item.
     */
    public static boolean onMenuItemClick(final Activity activity, MenuItem item) {
        final int id = item.getItemId();
        // The same menu item logs out a signed-in visitor and opens the login screen for a visitor
        // who is not signed in.
        if (id == R.id.menu_login) {
            if (VisitorLoginManager.instance().isVisitorAuthenticated()) {
                // logout can throw IOException, so it runs on its own named thread instead of the
                // caller's.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VisitorLoginManager.instance().logout();
                        } catch (IOException e) {
                            // A failed logout is only logged, and the event below is still posted.
                            Log.err("^ NAV: logout not told to the server", e);
                        }
                        // Posted after the logout attempt whether or not it succeeded, so
                        // listeners update on the same thread that ran the logout.
                        AlleRioApplication.getObjectGraph().get(EventBus.class).post(new LoginLogoutEvent());
                    }
                }, "Logout").start();
            } else {
                // Started for a result with REQUEST_LOGIN, so the activity gets the login outcome
                // in onActivityResult.
                activity.startActivityForResult(new Intent(activity, LoginActivity.class), LoginActivity.REQUEST_LOGIN);
            }
            return true;
        } else if (id == R.id.menu_refresh) {
            // The refresh syncs the dashboard's entities first and then runs the full live data
            // sync.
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
     * The intent that opens the module's screen; null when the app has no screen for it.
     */
    public static Intent getWidgetIntent(Context context, GenieMobileModule module) {
        // Switching on a null widget throws NullPointerException, so the module must carry a
        // widget.
        switch (module.getWidget()) {
            case INFOPAGE:
                // The secure flag is looked up per info page in the repository, so each page
                // decides for itself whether it is secure.
                return new Intent(context, InfoPageActivity.class).putExtra("entity_id", module.getEntityId()).putExtra("window_title", module.getLabel())
                        .putExtra(GenieBaseActivity.SECURE_EXTRA, AlleRioApplication.getObjectGraph().get(InfoPageRepository.class).isSecure(module.getEntityId()));
            case NAVIGATION_LIST:
                // The module's children become the rows of the list, and its label serves as both
                // the header and the window title.
                return new Intent(context, NavigationListActivity.class).putParcelableArrayListExtra(NavigationListActivity.CONFIG_EXTRA, module.getChildren())
                        .putExtra(NavigationListActivity.WIDGET_TYPE, module.getWidget()).putExtra(NavigationListActivity.HEADER_TEXT_EXTRA, module.getLabel())
                        .putExtra("window_title", module.getLabel()).putExtra("entity_id", module.getEntityId());
            case MY_EVENT:
                final AppConfig config = DataStoreSingleton.getInstance(context).getConfig(context, false);
                // My Event does not use the module's children. It builds its rows from the
                // config's My Event widgets, with the primary icon set.
                return new Intent(context, NavigationListActivity.class).putExtra(NavigationListActivity.WIDGET_TYPE, module.getWidget())
                        .putParcelableArrayListExtra(NavigationListActivity.CONFIG_EXTRA, config.getWidgets().getModules(context,
                                config.getWidgets().getMyEvent().getWidgets(), config.getArtwork().getPrimaryIconSet()));
            case ACTIVITY_STREAM:
                return new Intent(context, ActivitystreamActivity.class);
            case GAME:
                return new Intent(context, GameDetailsScreen.class).putExtra("entity_id", module.getEntityId());
            default:
                // Any other widget has no screen here, and callers must handle the null.
                return null;
        }
    }

    /**
     * Opens the entity of a list row; the row's cursor names it in its "entity" column.
     */
    public static void onEntityItemClick(Activity activity, AdapterView<?> parent, View view, int position, long id) {
        // The adapter must hold a Cursor. getItemAtPosition returns it already moved to the tapped
        // row.
        final Cursor row = (Cursor) parent.getItemAtPosition(position);
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no "entity"
        // column.
        final GenieEntity entity = GenieEntity.fromString(row.getString(row.getColumnIndexOrThrow("entity")));
        if (entity == GenieEntity.INFOPAGE) {
            // The row id that the AdapterView passes in serves as the info page's id. Rows of any
            // other entity open nothing.
            startActivityCarefully(activity, getWidgetIntent(activity, new GenieMobileModule(null, null, GenieWidget.INFOPAGE, id, null)));
        }
    }

    public static boolean navigateTo(Context context, NavigationIntent intent) {
        return startActivityCarefully(context, intent.getIntent());
    }

    /**
     * Starts the activity; false, with nothing started, when no app handles the intent.
     */
    public static boolean startActivityCarefully(Context context, Intent intent) {
        // Only ActivityNotFoundException is caught; any other exception from startActivity
        // propagates.
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.warn("^ NAV: nothing handles " + intent);
            return false;
        }
    }
}
