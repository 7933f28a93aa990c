package com.allerio.android.activities.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.TestHost;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.eventbus.events.LoginLogoutEvent;
import com.allerio.android.eventbus.events.dataupdate.UpdateApplySuccessEvent;
import com.allerio.android.ui.tiledashboard.DashboardTileView;
import com.allerio.android.ui.tiledashboard.FlowLayout;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.services.dss.DataSyncService;
import com.ixnelio.android.services.ibeacon.BLEScanService;
import com.ixnelio.android.services.lss.LiveSyncService;

import de.greenrobot.event.EventBus;
import eventserver.EventDataServer;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTileActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private EventDataServer mServer;
    /**
     * Incremented by onEvent, which the EventBus calls only while this test is registered.
     */
    private int mLoginLogoutEvents;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The EventBus finds this handler by its onEvent name and its parameter type, and calls it
     * once per LoginLogoutEvent posted.
     */
    public void onEvent(LoginLogoutEvent event) {
        mLoginLogoutEvents++;
    }

    private static FlowLayout tiles(DashboardTileActivity activity) {
        return (FlowLayout) activity.findViewById(R.id.dashboard_flowLayout);
    }

    private static String nextStartedService() {
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Null once no recorded start is left, so a loop can drain the recorded starts until it
        // gets null.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartLoadsDataAndShowsConfiguredTilesInOrder() throws Exception {
        mServer = TestHost.startServer();
        final DashboardTileActivity activity = Robolectric.buildActivity(DashboardTileActivity.class).setup().get();

        assertEquals("AlleRio Expo 2026", activity.getSupportActionBar().getTitle());
        // clickHome returns false because the dashboard shows no visible home control in its
        // action bar.
        assertFalse(TestHost.clickHome(activity));
        // The window background must be a plain colour drawable of exactly this colour; any other
        // drawable type makes the cast fail.
        assertEquals(Color.parseColor("#ECEFF1"), ((ColorDrawable) activity.findViewById(R.id.dashboard_window).getBackground()).getColor());
        // Setup must have started at least one service. Running them lets the data load that the
        // following wait checks.
        assertTrue(TestHost.runStartedServices() >= 1);
        // Six tiles, no data sync in progress and a visible advert together mark the end of
        // loading. All three must hold at once within the 20-second limit.
        assertTrue(TestHost.waitFor(() -> tiles(activity).getChildCount() == 6 && !ServiceManager.isDataSyncServiceUpdating()
                && activity.findViewById(R.id.advert).isShown()));
        assertTrue(DataSyncService.hasData(mApp, 1L));

        for (int i = 0; i < 6; i++) {
            // Tiles appear in module order, so the tile at position i has module index i.
            assertEquals(i, ((DashboardTileView) tiles(activity).getChildAt(i)).getModuleIndex());
        }
        // Tiles 0 (bundled or downloaded override) and 1 (downloaded override) are bitmaps, the others the module icon.
        assertNotNull(((DashboardTileView) tiles(activity).getChildAt(0)).getDrawable());
        assertNotNull(((DashboardTileView) tiles(activity).getChildAt(1)).getDrawable());
        assertNull(((DashboardTileView) tiles(activity).getChildAt(2)).getDrawable());
        assertNotNull(tiles(activity).getChildAt(2).getBackground());

        // Clicking tile 0 must start the info page activity for entity 101. The class is matched
        // by its name only.
        tiles(activity).getChildAt(0).performClick();
        final Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.allerio.android.activities.infopages.InfoPageActivity", opened.getComponent().getClassName());
        assertEquals(101L, opened.getLongExtra("entity_id", 0));
    }

    @Test
    public void serverCheckStartsMessagesSyncAndLiveSyncStopsResyncOnResume() throws Exception {
        mServer = TestHost.startServer();
        final ActivityController<DashboardTileActivity> controller = Robolectric.buildActivity(DashboardTileActivity.class).setup();
        // Clears the starts recorded during setup so that the next start seen is the one the
        // broadcast causes.
        shadowOf(mApp).clearStartedServices();

        // LocalBroadcastManager delivers through the main looper, so the receiver runs only when
        // the looper is idled.
        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(DataSyncService.BROADCAST_SERVER_CHECK_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        final Intent liveSync = shadowOf(mApp).getNextStartedService();
        assertEquals(LiveSyncService.class.getName(), liveSync.getComponent().getClassName());
        assertEquals("messages", liveSync.getStringExtra(LiveSyncService.EXTRA_TYPE));

        // Before any live sync has completed, a pause and resume starts the data sync service
        // again.
        controller.pause().resume();
        assertEquals(DataSyncService.class.getName(), nextStartedService());

        LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent("com.allerio.android.LIVE_SYNC_COMPLETED"));
        shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new activity instance. The resume that follows still starts nothing,
        // so whatever suppresses the resync after a live-sync-completed broadcast survives
        // recreation.
        controller.recreate().get();
        // Clears the starts recorded during recreation so that only the resume's starts are
        // checked.
        shadowOf(mApp).clearStartedServices();
        controller.pause().resume();
        assertNull(nextStartedService());
    }

    @Test
    public void serverCheckStartsNoLiveSyncWhileOneRuns() throws Exception {
        final DashboardTileActivity activity = Robolectric.buildActivity(DashboardTileActivity.class).setup().get();
        // A server that never answers keeps the live sync running.
        try (ServerSocket silent = new ServerSocket(8089)) {
            // Requests a messages live sync, then drops the recorded start and runs the service by
            // hand. This way it is the running service, not a queued start, that the broadcast
            // meets.
            ServiceManager.doSyncLiveData(activity, null, "messages");
            shadowOf(mApp).clearStartedServices();
            Robolectric.buildService(LiveSyncService.class, new Intent()).create().startCommand(0, 1);
            assertTrue(ServiceManager.isLiveSyncServiceRunning(activity));

            LocalBroadcastManager.getInstance(mApp).sendBroadcast(new Intent(DataSyncService.BROADCAST_SERVER_CHECK_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            // While a live sync runs, the server-check broadcast must start no service at all.
            assertNull(nextStartedService());
        }
        // The live sync must stop running once the socket is closed.
        assertTrue(TestHost.waitFor(() -> !ServiceManager.isLiveSyncServiceRunning(activity)));
    }

    @Test
    public void appliedUpdateRestartsTheDashboard() {
        final DashboardTileActivity activity = Robolectric.buildActivity(DashboardTileActivity.class).setup().get();
        // The checks run with no looper idling, so the activity must handle the event during post.
        // It restarts by finishing itself and starting a fresh dashboard.
        EventBus.getDefault().post(new UpdateApplySuccessEvent());
        assertTrue(activity.isFinishing());
        assertEquals(DashboardTileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuLogsInOrOut() throws Exception {
        mServer = TestHost.startServer();
        // Registered before the activity is built so that no LoginLogoutEvent it posts is missed.
        EventBus.getDefault().register(this);
        final DashboardTileActivity activity = Robolectric.buildActivity(DashboardTileActivity.class).setup().get();

        // With no visitor id stored, the login item opens LoginActivity for result with
        // REQUEST_LOGIN.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_login));
        final ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(LoginActivity.REQUEST_LOGIN, login.requestCode);

        // Once a visitor id is stored, the same item logs out instead. Exactly one
        // LoginLogoutEvent arrives and the visitor is no longer authenticated.
        mApp.getSharedPreferences("visitor", Context.MODE_PRIVATE).edit().putLong("visitor_id", 17).commit();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_login));
        assertTrue(TestHost.waitFor(() -> mLoginLogoutEvents == 1));
        assertFalse(VisitorLoginManager.instance().isVisitorAuthenticated());
    }

    @Test
    public void grantedLocationStartsTheBeaconScan() {
        // The grant and the enabled adapter are set before the activity is built, because only the
        // starts recorded during setup are read.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Robolectric.buildActivity(DashboardTileActivity.class).setup();
        boolean started = false;
        // Drains every recorded start in whatever order it was made, and records whether any of
        // them was the beacon scan service.
        for (String service; (service = nextStartedService()) != null;) {
            started |= BLEScanService.class.getName().equals(service);
        }
        assertTrue(started);
    }

    @Test
    public void refusedLocationShowsTheNotGrantedTexts() {
        final DashboardTileActivity activity = Robolectric.buildActivity(DashboardTileActivity.class).setup().get();
        // With no grant given, setup requests coarse location under request code 123.
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);

        // Answers the request as denied by calling the activity's callback directly, as the system
        // would after the user refuses.
        activity.onRequestPermissionsResult(123, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });

        // The dialog shown last must carry the not-granted Bluetooth request detail as its message
        // text.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.android_m_permission_notgranted_bluetooth_request_detail),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
