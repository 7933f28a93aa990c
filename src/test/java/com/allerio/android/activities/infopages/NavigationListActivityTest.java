/*
 * Robolectric tests of the navigation list, which is opened from a dashboard module in the stored
 * configuration, and of the search screen that lists matching pages. A local event data server
 * runs for each test, and info page entities are stored first. Tests tap rows and send the live
 * sync completion broadcast on the local broadcast manager. They idle the main looper so that
 * delivery is processed before checking the refresh and progress controls.
 */
package com.allerio.android.activities.infopages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.TestHost;
import com.allerio.android.activities.dashboard.DashboardTileActivity;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.activities.search.SearchActivity;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.android.services.lss.LiveSyncService;

import com.ixnelio.common.db.entityfactory.GenieEntity;

import eventserver.EventDataServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavigationListActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private EventDataServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestHost.startServer();
        TestHost.store(GenieEntity.INFOPAGE);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The dashboard module of the given index, opened as the app opens it. */
    private NavigationListActivity openDashboardModule(int index) {
        final ArrayList<GenieMobileModule> modules = DataStoreSingleton.getInstance(mApp).getConfig(mApp, false).getWidgets().getModules(mApp,
                DataStoreSingleton.getInstance(mApp).getConfig(mApp, false).getWidgets().getDashboard().getWidgets(), null);
        return Robolectric.buildActivity(NavigationListActivity.class, Navigation.getWidgetIntent(mApp, modules.get(index))).setup().get();
    }

    /**
     * Asks the adapter for a fresh row view at the position and reads its text, so no layout of
     * the list is needed. The row view must be a TextView.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listShowsItsModulesWithHeaderAdvertAndOpensARow() throws Exception {
        final NavigationListActivity list = openDashboardModule(3);
        assertEquals("Practical", ((TextView) list.findViewById(R.id.list_header)).getText().toString());
        assertEquals("Venue", row(list.getListView(), 0));
        assertEquals("About", row(list.getListView(), 1));
        assertTrue(TestHost.waitFor(() -> list.findViewById(R.id.advert).isShown()));

        // Clicking position 1, the About row, starts InfoPageActivity with entity_id 110.
        list.onItemClick(list.getListView(), null, 1, 1);
        final Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(InfoPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(110L, opened.getLongExtra("entity_id", 0));

        // Local broadcasts are delivered through the main looper, so it is idled before the
        // refresh control is checked.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("com.allerio.android.LIVE_SYNC_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.findViewById(R.id.action_refresh).isShown());
        assertTrue(TestHost.clickHome(list));
        // Home from this list starts the dashboard tile activity.
        assertEquals(DashboardTileActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myEventRefreshesAndSharesByEmail() throws Exception {
        final NavigationListActivity myEvent = openDashboardModule(2);
        assertEquals("My Event", myEvent.getSupportActionBar().getTitle());
        assertEquals("Rules", row(myEvent.getListView(), 1));
        assertTrue(myEvent.findViewById(R.id.action_share).isShown());

        // Clears earlier service starts, so the next two starts read are those from the refresh:
        // the data sync first, then the live sync.
        shadowOf(mApp).clearStartedServices();
        myEvent.findViewById(R.id.action_refresh).performClick();
        assertTrue(myEvent.findViewById(R.id.action_progress).isShown());
        assertEquals(DataSyncService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        assertEquals(LiveSyncService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
        // The completion broadcast hides the progress view and shows refresh again.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("com.allerio.android.LIVE_SYNC_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!myEvent.findViewById(R.id.action_progress).isShown() && myEvent.findViewById(R.id.action_refresh).isShown());

        myEvent.findViewById(R.id.action_share).performClick();
        final Intent share = shadowOf(myEvent).getNextStartedActivity();
        assertEquals(EmailMyEventActivity.class.getName(), share.getComponent().getClassName());
        // The share intent is run as its own activity. It starts an intent whose EXTRA_INTENT
        // holds the mail, whose text is the event title followed by one line per page name. The
        // activity then finishes.
        final EmailMyEventActivity email = Robolectric.buildActivity(EmailMyEventActivity.class, share).setup().get();
        final Intent mail = shadowOf(email).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My Event - AlleRio Expo 2026\n\n- Welcome\n- Rules\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(email.isFinishing());
    }

    @Test
    public void searchListsMatchingPagesAndOpensOne() {
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "SHORTCUT")).setup().get();
        final ListView results = search.getListView();
        // The query SHORTCUT gives three results, and clicking the third opens page 108.
        assertEquals(3, results.getAdapter().getCount());
        results.performItemClick(null, 2, results.getAdapter().getItemId(2));
        final Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(108L, opened.getLongExtra("entity_id", 0));
    }
}
