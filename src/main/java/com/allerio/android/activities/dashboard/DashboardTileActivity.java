/*
 * Shows a portrait dashboard with one tile per module from the widget configuration, placed in a
 * FlowLayout, and opens a tile's module when it is tapped. onCreate sets up the background, logo
 * and title, loads the modules, and registers with the event bus and local broadcasts.
 * populateFlowLayout then picks each module's icon: an override bitmap bundled as a resource, an
 * override fetched through IconManager with a callback, or the module's default grid icon. Every
 * tile goes into a map keyed by module position, and each insertion rebuilds the FlowLayout from
 * that map. A retained flag stops onResume from repeating the entity sync once a live sync has
 * completed.
 */
package com.allerio.android.activities.dashboard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.eventbus.events.LoginLogoutEvent;
import com.allerio.android.eventbus.events.dataupdate.UpdateApplySuccessEvent;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.help.UIUtils;
import com.allerio.android.ui.tiledashboard.DashboardTileView;
import com.allerio.android.ui.tiledashboard.FlowLayout;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.ProoferUtils;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.ArtworkConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.IconManager;
import com.ixnelio.android.db.config.widgets.WidgetConfig;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.services.ibeacon.BLEScanService;
import com.ixnelio.android.services.lss.LiveSyncService;
import com.ixnelio.android.utils.delegates.Delegates;
import com.ixnelio.common.utils.StreamUtils;
import com.ixnelio.common.utils.crypt.HashHelper;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardTileActivity extends GenieBaseActivity implements View.OnClickListener {

    /**
     * Screen width the designer icon artwork is drawn for; scaleDesignerLayoutAsset multiplies it
     * by the logical density and scales each asset to the real smallest width.
     */
    private final int DESIGNER_LAYOUT_BASE_LINE_WIDTH = 320;
    private FlowLayout mFlowLayout;
    private ArrayList<GenieMobileModule> mModules;

    /**
     * Becomes true once a live sync completes and then suppresses the entity sync in onResume. It
     * survives configuration changes through onRetainCustomNonConfigurationInstance and is read
     * back in onCreate.
     */
    private boolean mGotMessages = false;

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
     * receives broadcasts while the activity exists.
     */
    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context,
                final Intent intent) {
            if (intent.getAction().equals("com.allerio.android.REFRESH_BADGES")) {
            }
            if (intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")) {
                mGotMessages = true;
            } else if (intent.getAction().equals("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED")) {
                // After a server check, a messages live sync starts only when no live sync is
                // running and no data sync is updating, so the check does not start a second sync.
                if (!ServiceManager.isLiveSyncServiceRunning(DashboardTileActivity.this)
                        && !ServiceManager.isDataSyncServiceUpdating()) {
                    ServiceManager.doSyncLiveData(DashboardTileActivity.this, null, "messages");
                }
            }
        }
    };

    /**
     * Keyed by each module's position in mModules, so a second tile for the same position replaces
     * the earlier view instead of adding another. populateFlowLayout clears it whenever the module
     * list is rebuilt.
     */
    private Map<Integer, View> mFlowDesignerLayoutModel = new ConcurrentHashMap<Integer, View>();

    @SuppressWarnings("unused")

    public void onEventMainThread(final LoginLogoutEvent event) {
        refreshModules();
    }

    /**
     * Live artwork applies when a proofer is available or multi-event mode is active. In that case
     * the bundled background and logo are ignored: the window gets the configured colour, the
     * action bar shows the event name, and ProoferUtils fetches the artwork.
     */
    private void buildUI() {
        // Get elements
        LinearLayout win = (LinearLayout) findViewById(R.id.dashboard_window);
        ImageView bg = (ImageView) findViewById(R.id.bg_image);

        //
        // Determine whether we should show Live Artwork or not
        //
        boolean getLiveArtwork = false;
        if (getBuildInfo().isProoferAvailable() || getDataStore().isMultiEventActive()) {
            getLiveArtwork = true;
        }

        // Custom background (dashboard only)
        if (getConfig().getArtwork().hasDashboardBackgroundArtwork() && !getLiveArtwork) {
            bg.setImageResource(R.drawable.custom_background);
        } else {
            win.setBackgroundColor(getConfig().getArtwork().getBackgroundColour().getColour());
        }

        // Custom logo
        if (getConfig().getArtwork().hasNavBarLogoArtwork() && !getLiveArtwork) {
            getActionbar().setLogo(R.drawable.custom_logo);
        } else {
            getActionbarCommon().setTitle(getConfig().getEventName());
        }

        if (getLiveArtwork) {
            ProoferUtils.getApplicationArtwork(this, getConfig(), false, true, false);
        }

        if (getWidgetConfig().getDashboard().isSponsorDisplayed()) {
            showAdvert();
        }
    }

    /**
     * Must run after setContentView, because it looks up the FlowLayout before repopulating it
     * from the dashboard's widgets, using the primary icon set.
     */
    private void refreshModules() {
        mModules = getWidgetConfig().getModules(this, getWidgetConfig().getDashboard().getWidgets(),
                getConfig().getArtwork().getPrimaryIconSet());
        mFlowLayout = (FlowLayout) findViewById(R.id.dashboard_flowLayout);
        populateFlowLayout();
    }

    @Override
    public void onClick(final View v) {
        // A tile's module index is its position in mModules when populateFlowLayout ran. An index
        // of -1 opens nothing.
        if (v instanceof DashboardTileView) {
            int index = ((DashboardTileView) v).getModuleIndex();
            if (index != -1) {
                openWidget(mModules.get(index));
            }
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_dashboard_tile_layout);

        // Notifications are not cleared from this dashboard
        LiveSyncService.cleanAllNotifications = false;

        getActionbarCommon().setDisplayHomeAsUpEnabled(false);
        // Show the global search button
        getActionbar().showAction(GenieActionbar.ACTION.SEARCH, true);

        // buildUI and refreshModules need the content view set above. Both run before the event
        // bus registration, so a login or logout event always finds mModules and mFlowLayout
        // already set.
        buildUI();
        refreshModules();

        getProvider(EventBus.class).register(this);

        // Non-null only when the activity is recreated after a configuration change; it carries
        // the Boolean returned by onRetainCustomNonConfigurationInstance.
        Object restoredData = getLastCustomNonConfigurationInstance();
        if (restoredData != null) {
            mGotMessages = (Boolean) restoredData;
        }

        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("com.allerio.android.REFRESH_BADGES");
        syncFilter.addAction("com.allerio.android.BROADCAST_SERVER_CHECK_COMPLETED");
        syncFilter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");

        // Listens for all three actions in the filter; only the completed live sync and the
        // completed server check change any state.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver, syncFilter);
        jumpToMultiEventSelector(mModules);
        new DashboardCommonFunctions().downloadDataIfNecessary(this, getConfig());
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Proofer builds get the developer variant of the home menu.
        if (getBuildInfo().isProoferAvailable()) {
            new MenuInflater(this).inflate(R.menu.home_dev, menu);
        } else {
            new MenuInflater(this).inflate(R.menu.home, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations made in onCreate, so the destroyed activity gets no more
        // broadcasts or events.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSyncReceiver);
        getProvider(EventBus.class).unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return Navigation.onMenuItemClick(this, item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until a completed live sync sets mGotMessages, every resume asks ServiceManager to sync
        // the dashboard entities again.
        if (!mGotMessages) {
            ServiceManager.doSyncEntitiesOnDashboard(this);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return mGotMessages;
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appDataBundle = new Bundle();
        // Passes a search target of 0 to the search activity through the app data bundle.
        // Returning true marks the search request as handled.
        appDataBundle.putInt("search_target", 0);
        startSearch(null, false, appDataBundle, false);
        return true;
    }

    private void populateFlowLayout() {

        mFlowLayout.removeAllViews();
        // Clearing the model together with the views drops the tiles of a previous module list; a
        // later callback of that list adds no tile, as its module is no longer at its position.
        mFlowDesignerLayoutModel.clear();

        // Read once and shared by every default-icon lookup and override fetch in the loop.
        final Long namespaceToUseForIcons = IconManager.getNamespaceToUseForIcons(this);
        int counter = 0;
        final float density = getResources().getDisplayMetrics().density;
        final boolean isLongScreen = UIUtils.isLongScreen(this);
        final int smallestWidth = UIUtils.calculateSmallestWidth(this);
        for (final GenieMobileModule module : mModules) {
            // A resolution of -1 means the artwork has no override for this icon, so imgUrl stays
            // null and the module's default grid icon is used.
            final int resolution =
                    getConfig().getArtwork().getIconOverrideResolution(module.getIconName(), density, isLongScreen, smallestWidth);
            String imgUrl = null;
            if (resolution != -1) {
                imgUrl = getConfig().getArtwork().getIconOverrideUrl(module.getIconName(), resolution);
            }
            if (imgUrl != null) {
                // An override already shipped in the app is found by the name "icon_" plus the MD5
                // of its URL. getIdentifier returns 0 when there is no such drawable, and the icon
                // is then fetched asynchronously.
                String drawableName = String.format("icon_%s", HashHelper.md5(imgUrl));
                int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
                if (drawableId == 0) {
                    final Delegates.Action<Bitmap> callback = new Delegates.Action<Bitmap>() {
                        // Holds the loop position this callback was created for, since the
                        // changing loop counter cannot be captured by the anonymous class.
                        private int mCounter;

                        public Delegates.Action<Bitmap> setCounter(final int counter) {
                            mCounter = counter;
                            return this;
                        }

                        @Override
                        public void execute(final Bitmap param) {
                            // indexOf returns -1 once the module is no longer in the current list,
                            // so a late bitmap for a replaced list never creates a tile.
                            if (mModules.indexOf(module) != mCounter) {
                                return;
                            }
                            // A null bitmap means no override could be obtained, so the module's
                            // own grid icon takes its place.
                            if (param != null) {
                                // icon override (from library)
                                Bitmap bitmap = scaleDesignerLayoutAsset(param, resolution);
                                DashboardTileActivity.this.createTileViewFromBitmap(bitmap, module, mCounter);
                            } else {
                                // icon not found, fall back to the module icon
                                Drawable drawable = getResources().getDrawable(
                                        module.getIcon(DashboardTileActivity.this, namespaceToUseForIcons, WidgetConfig.IconType.GRID)
                                                .getDrawableId());
                                DashboardTileActivity.this.createTileViewFromDrawable(drawable, module, mCounter);
                            }
                        }
                    }.setCounter(counter);
                    IconManager.getIconOverrideBitmap(this, imgUrl, namespaceToUseForIcons, callback);
                } else {
                    // icon override (direct from res)
                    InputStream is = getResources().openRawResource(drawableId);

                    // Decoded from the raw file, so Android's resource density scaling is not
                    // applied before scaleDesignerLayoutAsset sizes the bitmap.
                    Bitmap originalImage = BitmapFactory.decodeStream(is);
                    StreamUtils.close(is);

                    Bitmap image = scaleDesignerLayoutAsset(originalImage, resolution);


                    DashboardTileActivity.this.createTileViewFromBitmap(image, module, counter);
                }
            } else {
                Drawable drawable =
                        getResources().getDrawable(
                                module.getIcon(DashboardTileActivity.this, namespaceToUseForIcons, WidgetConfig.IconType.GRID).getDrawableId());
                DashboardTileActivity.this.createTileViewFromDrawable(drawable, module, counter);
            }
            // Advances for every module, even one that ends up without a tile, so each tile index
            // always equals its module's position in mModules.
            counter++;
        }
    }

    /**
     * For example, if the resolution maps to a logical density of 2.0, the expected width is 640.
     * If the smallest width is 720, the factor is 1.125, and a 100x100 asset becomes 112x112
     * because the int casts truncate 112.5.
     */
    private Bitmap scaleDesignerLayoutAsset(Bitmap asset, int resolution) {
        float logicalDensity = ArtworkConfig.getLogicalDensityForResolution(resolution);
        float layoutExpectedWidth = DESIGNER_LAYOUT_BASE_LINE_WIDTH * logicalDensity;
        float scaleFactor = UIUtils.calculateSmallestWidth(this) / layoutExpectedWidth;

        return Bitmap.createScaledBitmap(asset, (int)(asset.getWidth()*scaleFactor), (int)(asset.getHeight()*scaleFactor), false);
    }

    /**
     * Synchronized like createTileViewFromDrawable, so tile creation from the loop and from icon
     * callbacks does not interleave the map update and FlowLayout rebuild.
     */
    private synchronized void createTileViewFromBitmap(Bitmap bitmap, final GenieMobileModule module, int counter) {
        DashboardTileView tileView = new DashboardTileView(this);
        tileView.setImageBitmap(bitmap);
        tileView.setModuleIndex(counter);
        tileView.setOnClickListener(this);
        Log.debug("^ DASH: Created new tile [" + counter + "]: " + module.getLabel() + " dimensions: " + bitmap.getWidth() + "," + bitmap.getHeight());
        addViewToFlowLayoutModel(counter, tileView);
    }

    private synchronized void createTileViewFromDrawable(Drawable drawable, final GenieMobileModule module, int counter) {
        Log.debug("^ DASH: Drawable size: " + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight());
        DashboardTileView tileView = new DashboardTileView(this);
        UIUtils.setBackgroundDrawable(tileView, drawable);
        tileView.setModuleIndex(counter);
        tileView.setOnClickListener(this);
        // The tile is added only if a background was set. With a null background, the module gets
        // no tile but keeps its position.
        if (tileView.getBackground()!=null) {
            Log.debug("^ DASH: Created new tile [" + counter + "]: " + module.getLabel() + " dimensions: " + tileView.getBackground().getIntrinsicWidth() + "," + tileView.getBackground().getIntrinsicHeight());
            addViewToFlowLayoutModel(counter, tileView);
        }
    }

    /**
     * Every insertion clears the FlowLayout and adds back every view in the model, so tiles that
     * arrive later through callbacks join the ones already shown. A dashboard of n tiles is
     * rebuilt n times.
     */
    private void addViewToFlowLayoutModel(int counter, DashboardTileView tileView) {
        mFlowDesignerLayoutModel.put(counter, tileView);
        mFlowLayout.removeAllViews();
        mFlowLayout.postInvalidate();
        for (Map.Entry<Integer, View> integerViewEntry : mFlowDesignerLayoutModel.entrySet()) {
            mFlowLayout.addView(integerViewEntry.getValue());
        }
        mFlowLayout.postInvalidate();
    }

    @Override
    protected boolean isBackgroundUpdateApplicable() {
        return true;
    }

    @Override
    protected String getRequiredMainPermission() {
        // Coarse location is the only permission requested. Android requires a location permission
        // for Bluetooth LE scanning, which is why the dialog texts below refer to Bluetooth.
        return Manifest.permission.ACCESS_COARSE_LOCATION;
    }

    @Override
    protected String[] getRequiredAllPermissions() {
        return new String[] {Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    @Override
    protected String getPermissionNotGrantedTitle() {
        return getString(R.string.android_m_permission_notgranted_bluetooth_title);
    }

    @Override
    protected String getPermissionNotGrantedDetail() {
        return getString(R.string.android_m_permission_notgranted_bluetooth_request_detail);
    }

    @Override
    protected String getPermissionRequestTitle() {
        return getString(R.string.android_m_permission_rationale_bluetooth_title);
    }

    @Override
    protected String getPermissionRequestDetail() {
        return getString(R.string.android_m_permission_rationale_bluetooth_request_detail);
    }

    @Override
    protected void doActionAfterGettingPermissions() {
        // Once the permission is granted, the BLE scan service is started, subject to the checks
        // inside startServiceConditionally.
        BLEScanService.startServiceConditionally(this);
    }

    @Override
    protected int getRequestPermissionCode() {
        return 123;
    }

    /**
     * Restarts the activity with its own intent, so the whole dashboard is rebuilt from the
     * configuration the update just applied.
     */
    public void onEvent(final UpdateApplySuccessEvent event) {
        Log.debug(this.getClass().getSimpleName() + ": UpdateApplySuccessEvent");
        finish();
        startActivity(getIntent());
    }
}
