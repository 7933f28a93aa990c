/*
 * Base of the screens that need the event's data. It reads the config, database and widgets
 * through the data store singleton, takes other objects from the application's object graph, and
 * carries screen-level flows such as the advert, login and permissions. On first creation (no
 * saved state) it starts the permission flow when the screen names a main permission, and the
 * login screen when the screen is secure and the visitor is not logged in. Their results come back
 * through onRequestPermissionsResult and onActivityResult into hooks that a subclass overrides.
 * The action bar wrapper and the database cache are built lazily and then kept for the activity's
 * life.
 */
package com.allerio.android.activities.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.allerio.android.AlleRioApplication;
import com.allerio.android.R;
import com.allerio.android.activities.dashboard.DashboardTileActivity;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.help.DeviceInfoUtils;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.DatabaseCache;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.FeatureConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.config.IconManager;
import com.ixnelio.android.db.config.widgets.WidgetConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.android.services.ServiceManager;
import com.ixnelio.android.utils.delegates.Delegates;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: config and database access, the action bar, the sponsor advert,
 * opening modules, login and the permission flow of the hooks below.
 */
public abstract class GenieBaseActivity extends GenieAbcActivity {

    /** Extra set on a screen that only a logged-in visitor may see. */
    public static final String SECURE_EXTRA = "is_secure";

    /**
     * Built on the first getActionbar call and reused after that.
     */
    private GenieActionbar mActionbar;
    /**
     * Wraps the database on first use and is then reused by this activity.
     */
    private DatabaseCache mDatabaseCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a rotation or a restore from saved state does not ask for the
        // permission again.
        if (savedInstanceState == null && getRequiredMainPermission() != null) {
            checkPermissions();
        }
        // Same guard: after a restore, the login screen that was already started is not started a
        // second time.
        if (savedInstanceState == null && isSecure() && !isAuthenticated()) {
            startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_LOGIN);
        }
    }

    /**
     * Read from the data store on each call rather than cached in this activity.
     */
    public AppConfig getConfig() {
        return getDataStore().getConfig(this, false);
    }

    public FeatureConfig getFeatureConfig() {
        return getConfig().getFeatureConfig();
    }

    public DeviceInfoUtils getDeviceInfo() {
        return new DeviceInfoUtils();
    }

    public WidgetConfig getWidgetConfig() {
        return getConfig().getWidgets();
    }

    public DataStoreSingleton getDataStore() {
        return GenieActivityStaticMethods.getDataStore(this);
    }

    public GenieConnectDatabase getDatabase() {
        return getDataStore().getDB();
    }

    public DatabaseCache getDatabaseCache() {
        if (mDatabaseCache == null) {
            mDatabaseCache = new DatabaseCache(getDatabase());
        }
        return mDatabaseCache;
    }

    /**
     * Wraps the config as it is at the time of the call.
     */
    public BuildInfo getBuildInfo() {
        return new BuildInfo(getConfig());
    }

    public GenieActionbar getActionbar() {
        if (mActionbar == null) {
            mActionbar = new GenieActionbar(this);
        }
        return mActionbar;
    }

    public ActionBar getActionbarCommon() {
        return getSupportActionBar();
    }

    public <T> T getProvider(Class<T> type) {
        // Looks the type up in the graph that the application builds in its onCreate.
        return AlleRioApplication.getObjectGraph().get(type);
    }

    /**
     * Opens the screen of the module.
     */
    public void openWidget(GenieMobileModule module) {
        // When Navigation has no screen for the module it gives null; the widget is then logged
        // and nothing opens.
        final Intent intent = Navigation.getWidgetIntent(this, module);
        if (intent != null) {
            navigateTo(intent);
        } else {
            Log.warn("^ BASE: no screen for " + module.getWidget());
        }
    }

    /**
     * With multi-event active, opens the list of the events' modules to choose from.
     */
    public void jumpToMultiEventSelector(List<GenieMobileModule> modules) {
        // Does nothing when multi-event is not active. The modules are copied into a new list, so
        // later changes to the caller's list do not reach the new module.
        if (getDataStore().isMultiEventActive()) {
            openWidget(new GenieMobileModule(getConfig().getEventName(), null, GenieWidget.NAVIGATION_LIST, 0,
                    new ArrayList<GenieMobileModule>(modules)));
        }
    }

    /**
     * Shows the advert of the dashboard's sponsor campaign.
     */
    protected void showAdvert() {
        showAdvert(getWidgetConfig().getDashboard());
    }

    protected void showAdvert(BaseConfig config) {
        showAdvert(config.getSponsorCampaign());
    }

    /**
     * Shows the banner of the sponsor campaign in the screen's advert view; none when the id is
     * not positive or the banner cannot be had.
     */
    protected void showAdvert(long campaign) {
        final ImageView advert = (ImageView) findViewById(R.id.advert);
        // Screens whose layout has no advert view skip the whole advert step.
        if (advert == null) {
            return;
        }
        // A zero or negative campaign id hides any advert already shown.
        if (campaign <= 0) {
            hideAdvert();
            return;
        }
        final Long namespace = IconManager.getNamespaceToUseForIcons(this);
        // With namespace 7 and campaign 12, the part after the server URL is
        // /7/files/adverts/12.png.
        final String url = getConfig().getServerUrl() + "/" + namespace + "/files/adverts/" + campaign + ".png";
        IconManager.getIconOverrideBitmap(this, url, namespace, new Delegates.Action<Bitmap>() {
            @Override
            public void execute(Bitmap bitmap) {
                // A null bitmap hides the view, so an advert that cannot be loaded leaves no empty
                // space.
                if (bitmap == null) {
                    hideAdvert();
                } else {
                    advert.setImageBitmap(bitmap);
                    advert.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    protected void hideAdvert() {
        final View advert = findViewById(R.id.advert);
        if (advert != null) {
            advert.setVisibility(View.GONE);
        }
    }

    protected boolean isBackgroundUpdateApplicable() {
        // Defaults to false; subclasses return true to opt in.
        return false;
    }

    /**
     * Asks the event data server for updates.
     */
    protected void checkForUpdates() {
        // Runs the same sync the dashboard starts; the refresh button also comes here.
        ServiceManager.doSyncEntitiesOnDashboard(this);
    }

    public void navigateTo(Intent intent) {
        // All navigation from the screens passes through Navigation.startActivityCarefully.
        startActivityCarefully(intent);
    }

    public void startActivityCarefully(Intent intent) {
        Navigation.startActivityCarefully(this, intent);
    }

    protected void close(Cursor cursor) {
        DbHelper.close(cursor);
    }

    /**
     * True for a screen that only a logged-in visitor may see.
     */
    protected boolean isSecure() {
        // Read from the SECURE_EXTRA boolean of the intent; it is false when the extra is absent.
        return getIntent().getBooleanExtra(SECURE_EXTRA, false);
    }

    /**
     * True when the screen's content is shown as a tab of another screen.
     */
    protected boolean isInsideTab() {
        return false;
    }

    /**
     * The settings every web content of the app gets.
     */
    protected void setupWebView(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient());
        // Cookie acceptance is set on the process-wide CookieManager, so it applies to every
        // WebView and not only to this one.
        CookieManager.getInstance().setAcceptCookie(true);
    }

    protected boolean isAuthenticated() {
        return VisitorLoginManager.instance().isVisitorAuthenticated();
    }

    /**
     * Called when the login that this screen asked for succeeds; a secure screen closes when it is
     * cancelled.
     */
    protected void onLoginSuccess() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a login that was asked for with REQUEST_LOGIN counts here, and only
        // RESULT_AUTHENTICATED reaches onLoginSuccess.
        if (requestCode == LoginActivity.REQUEST_LOGIN && resultCode == LoginActivity.RESULT_AUTHENTICATED) {
            onLoginSuccess();
        } else if (requestCode == LoginActivity.REQUEST_LOGIN && isSecure() && !isAuthenticated()) {
            finish();
        }
    }

    public void onHomeClick(View view) {
        // CLEAR_TOP returns to a dashboard that is already in the task and closes the screens
        // above it.
        startActivity(new Intent(this, DashboardTileActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * The action bar's home (up) control goes to onHomeClick.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // android.R.id.home is the up control that GenieAbcActivity enables.
        if (item.getItemId() == android.R.id.home) {
            onHomeClick(null);
            return true;
        }
        return super.onMenuItemClick(item);
    }

    public void onSearchClick(View view) {
        onSearchRequested();
    }

    public void onRefreshClick(View view) {
        checkForUpdates();
    }

    // Permission hooks: a screen that needs a permission names it; the base asks for it with the
    // rationale, runs the action once granted and shows the not-granted texts when refused.

    protected String getRequiredMainPermission() {
        // Null means the screen needs no permission, so onCreate skips the permission flow.
        return null;
    }

    protected String[] getRequiredAllPermissions() {
        // The full set that is requested; it may be wider than the main permission.
        return new String[0];
    }

    protected String getPermissionNotGrantedTitle() {
        return null;
    }

    protected String getPermissionNotGrantedDetail() {
        return null;
    }

    protected String getPermissionRequestTitle() {
        return null;
    }

    protected String getPermissionRequestDetail() {
        return null;
    }

    protected void doActionAfterGettingPermissions() {
    }

    protected int getRequestPermissionCode() {
        // Used to match the answer in onRequestPermissionsResult.
        return 0;
    }

    private void checkPermissions() {
        // When the permission is already granted, the action runs at once and no dialog shows.
        if (ContextCompat.checkSelfPermission(this, getRequiredMainPermission()) == PackageManager.PERMISSION_GRANTED) {
            doActionAfterGettingPermissions();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, getRequiredMainPermission())) {
            new AlertDialog.Builder(this).setTitle(getPermissionRequestTitle()).setMessage(getPermissionRequestDetail())
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions();
                        }
                    }).show();
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // Requests every permission in getRequiredAllPermissions, not only the main one.
        ActivityCompat.requestPermissions(this, getRequiredAllPermissions(), getRequestPermissionCode());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other requests are left to the rest of the activity.
        if (requestCode != getRequestPermissionCode()) {
            return;
        }
        // Only the first grant result decides; an empty result, which means the request was
        // interrupted, is treated as refused.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doActionAfterGettingPermissions();
        } else {
            new AlertDialog.Builder(this).setTitle(getPermissionNotGrantedTitle()).setMessage(getPermissionNotGrantedDetail())
                    .setPositiveButton(android.R.string.ok, null).show();
        }
    }

    /**
     * What this build of the app offers.
     */
    public static class BuildInfo {

        /**
         * The config as it was when getBuildInfo was called.
         */
        private final AppConfig mConfig;

        BuildInfo(AppConfig config) {
            mConfig = config;
        }

        /**
         * True for a proofer build, which shows the event's live artwork.
         */
        public boolean isProoferAvailable() {
            return mConfig.isProoferAvailable();
        }
    }
}
