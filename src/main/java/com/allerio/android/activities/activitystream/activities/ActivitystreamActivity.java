/*
 * Hosts the activity stream: a single container holds either an online list fragment or an offline
 * cursor-backed one, and the action-bar list spinner picks a display mode that is forwarded to
 * whichever fragment is showing. The shared flag onlineMode tracks which fragment is in the
 * container; every refresh, switch and filter call consults it. onCreate sets up the image loader,
 * spinner and local broadcast receiver, and onResume then installs the online fragment. Results
 * from login, posting and detail screens, and local login broadcasts, all come back here to
 * refresh the list or reapply the filter.
 */
package com.allerio.android.activities.activitystream.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.activitystream.ActivityStreamHost;
import com.allerio.android.activities.base.GenieAbcActivity;
import com.allerio.android.activities.base.GenieActivityStaticMethods;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.fragments.activitystream.ActivityStreamCursorListFragment;
import com.allerio.android.fragments.activitystream.ActivityStreamOnlineListFragment;
import com.allerio.android.utils.Log;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.security.VisitorLoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.atomic.AtomicBoolean;

public class ActivitystreamActivity extends GenieAbcActivity implements ActivityStreamHost,
                                                                        ActionBar.OnNavigationListener {

    public static final int POST_REQUEST_CODE = 344;
    public static final int LOGIN_TO_POST = 345;
    public static final int LOGIN_TO_VIEW_MY_POSTS = 346;
    public static final String ACTIVITYSTREAM_POST_FAVOURITED = "ACTIVITYSTREAM_POST_FAVOURITED";
    public static final String ACTIVITYSTREAM_POST_ID = "ACTIVITYSTREAM_POST_ID";
    public static final String LSS_FAILED_MSG = "LSS_FAILED_MSG";
    public static final String ACTIVITYSTREAM_POST_CREATED = "ACTIVITYSTREAM_POST_CREATED";
    public static final String ACTIVITYSTREAM_POST_DELETED = "ACTIVITYSTREAM_POST_DELETED";
    public static final int OPEN_DETAIL = 343;

    /**
     * Order matters: onNavigationItemSelected indexes values() by spinner position, so these must
     * line up with activitystream_filter_list, and MINE's position 2 is the "My" index checked in
     * the receiver and in the login results.
     */
    public enum DISPLAY_MODES {
        ALL,
        FAV,
        MINE,
        ENTITY
    }

    private ActivityStreamCursorListFragment fragOffline;
    
    private ActivityStreamOnlineListFragment fragOnline;
    /**
     * True while fragOnline is the one in the container, false while fragOffline is; it is created
     * false in onCreate and set true on the first onResume.
     */
    private AtomicBoolean onlineMode;
    private SpinnerAdapter mSpinnerAdapter;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this activity
     * exists.
     */
    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Extract data included in the Intent
            final String action = intent.getAction();
            if ("LOGIN_RESULT_AUTHENTICATED_MSG".equals(action)) {
                final int index = getSupportActionBar().getSelectedNavigationIndex();
                // Position 2 is MINE; the post list is only refreshed and refiltered if the user
                // is still on "My".
                if (index == 2) {
                    fragOnline.refreshVisitorId();
                    fragOnline.startPullToRefreshLiveSync(true);
                    // Reapplies the MINE filter now that the visitor is authenticated; the -1 item
                    // id is never read by onNavigationItemSelected.
                    onNavigationItemSelected(2, -1);
                }
            } else if ("LOGIN_RESULT_CANCELLED_MSG".equals(action)) {
                final int index = getSupportActionBar().getSelectedNavigationIndex();
                if (index == 2) { // "My"
                    // Login was abandoned, so leave "My" and fall back to position 0 (ALL); this
                    // fires onNavigationItemSelected again with the new position.
                    getSupportActionBar().setSelectedNavigationItem(0);
                }
            } else if ("ACTIVITY_STREAM_REPORTED_NEEDS_REFRESH".equals(action)) {
                fragOnline.startPullToRefreshLiveSync(true);
            }
        }
    };

    /**
     * Nav-bar text colour chosen from the app config in onCreate, then used for the split bar,
     * spinner text and spinner arrow tint.
     */
    private int titleColour = 0;

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        // Returning false lets the menu event go on to other handlers.
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.info("^ onActivityResult " + Integer.toString(requestCode) + ". ResultCode: "
                + Integer.toString(resultCode));

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == POST_REQUEST_CODE) {
                if (onlineMode.get()) {
                    fragOnline.startPullToRefreshLiveSync(false);
                } else { // Must be offline mode if !onlineMode... Switch to online...
                    // A new post lives on the server, so the offline list is swapped for the
                    // online one to show it.
                    switchToOnline();
                }
            } else if (requestCode == OPEN_DETAIL) {
                // Because && binds tighter than ||, this reads as resultCode 9034, or a non-null
                // data intent carrying any one of the three change extras.
                if (resultCode == 9034
                        || data != null
                        && (data.hasExtra(ACTIVITYSTREAM_POST_CREATED)
                                || data.hasExtra(ACTIVITYSTREAM_POST_FAVOURITED) || data
                                    .hasExtra(ACTIVITYSTREAM_POST_DELETED))) {
                    if (onlineMode.get()) {
                        fragOnline.startPullToRefreshLiveSync(true);
                    } else { // Must be offline mode if !onlineMode... Switch to online...
                        switchToOnline();
                    }
                    // Runs after either branch, so the online fragment is told to reload even
                    // right after switchToOnline created it.
                    fragOnline.reloadData();
                }
            }
        } else if (resultCode == LoginActivity.RESULT_AUTHENTICATED) {
            if (requestCode == LOGIN_TO_VIEW_MY_POSTS) {
                fragOnline.refreshVisitorId();
                fragOnline.startPullToRefreshLiveSync(true);
                onNavigationItemSelected(2, -1);
            } else if (requestCode == LOGIN_TO_POST) {
                // With the visitor now logged in, onTweetClick goes on to the post screen instead
                // of asking for login again.
                onTweetClick(null);
            }
        } else if (resultCode == LoginActivity.RESULT_CANCELLED) {
            if (requestCode == LOGIN_TO_VIEW_MY_POSTS) {
                // Same fallback as the cancelled-login broadcast: back to the ALL filter.
                getSupportActionBar().setSelectedNavigationItem(0);
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Memory and disc caching become the default for every image the fragments load; the
        // loader is initialised before any fragment is attached.
        final DisplayImageOptions defaultOptions =
                                                   new DisplayImageOptions.Builder()
                                                           .cacheInMemory(true)
                                                           .cacheOnDisc(true)
                                                           .build();

        final ImageLoaderConfiguration config =
                                                new ImageLoaderConfiguration.Builder(this)
                                                        .defaultDisplayImageOptions(defaultOptions)
                                                        .build();

        ImageLoader.getInstance().init(config);

        mSpinnerAdapter =
                          ArrayAdapter.createFromResource(this,
                                  R.array.activitystream_filter_list,
                                  android.R.layout.simple_spinner_dropdown_item);
        // The nav bar's text setting picks white or black icon colour, so titles and spinner items
        // stay readable on its background.
        final AppConfig cfg = GenieActivityStaticMethods.getDataStore(this).getConfig(this, false);
        if (cfg.getArtwork().getNavBarColour().isWhiteText()) {
            titleColour = getResources().getColor(R.color.icon_set_white);
        } else {
            titleColour = getResources().getColor(R.color.icon_set_black);
        }

        setContentView(R.layout.frame_layout_container);

        // Guarded so an existing flag is kept; otherwise the activity starts in offline state and
        // onResume then attaches the online fragment.
        if (onlineMode == null) {
            onlineMode = new AtomicBoolean(false);
        }

        getActionbarCompat().setTitle("");
        // List navigation mode makes the action bar show the filter spinner whose selections
        // arrive in onNavigationItemSelected.
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        final ColorDrawable titleDrawable = new ColorDrawable(titleColour);
        getSupportActionBar().setSplitBackgroundDrawable(titleDrawable);

        // Fix the spinner colours:
        getSupportActionBar().setListNavigationCallbacks(
                new MySpinnerAdapter(mSpinnerAdapter, titleColour), this);

        // Then add broadcast receivers in onCreate:
        final IntentFilter filter = new IntentFilter("LOGIN_RESULT_AUTHENTICATED_MSG");
        filter.addAction("LOGIN_RESULT_CANCELLED_MSG");
        filter.addAction("ACTIVITY_STREAM_REPORTED_NEEDS_REFRESH");
        // The actions here must match the strings compared in mReceiver.onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        // This looks like a hack to get the SpinnerView's to change color to the desired color from
        // nav bar with white text.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        if (toolbar != null) {
            // Scans the toolbar's direct children for the navigation spinner; only
            // AppCompatSpinner children are tinted.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                final View element = toolbar.getChildAt(i);
                if (element instanceof AppCompatSpinner) {
                    final AppCompatSpinner spinner = (AppCompatSpinner) element;
                    final Drawable background = spinner.getBackground();
                    // SRC_ATOP keeps the drawable's shape and replaces its colour with
                    // titleColour.
                    background.setColorFilter(titleColour, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_stream_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver cannot call into a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_tweet) {
            onTweetClick(null);
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        // Still passes the item to the superclass after handling it here, so the base activity
        // also sees every selection.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts while the flag is false, so later resumes in online mode keep the current
        // fragment; a new online fragment is built each time, replacing any earlier reference.
        if (!onlineMode.get()) {
            fragOnline = new ActivityStreamOnlineListFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragOnline).commit();
            onlineMode.set(true);
        }

    }

    public void onTweetClick(final View v) {
        // Unauthenticated visitors go to login first; the LOGIN_TO_POST result brings them back
        // here via onActivityResult.
        if (!VisitorLoginManager.instance().isVisitorAuthenticated()) {
            final Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("is_home", false);
            startActivityForResult(intent, LOGIN_TO_POST);
        } else {
            startActivityForResult(new Intent(this, ActivityStreamPostActivity.class),
                    POST_REQUEST_CODE);
        }
    }

    @Override
    public void switchToOffline() {
        // The flag is set before the transaction so later refresh and filter calls target the
        // offline fragment; the fragment is created once and reused.
        onlineMode.set(false);
        if (fragOffline == null) {
            fragOffline = new ActivityStreamCursorListFragment();
        }
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragOffline);
        ft.commit();
    }

    @Override
    public void switchToOnline() {
        // Mirrors switchToOffline: the existing online fragment is reused if one was created.
        onlineMode.set(true);
        if (fragOnline == null) {
            fragOnline = new ActivityStreamOnlineListFragment();
        }
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.container, fragOnline);
        ft.commit();
    }

    @Override
    public void openActivityStreamDetailsActivity(final long id) {
        // The OPEN_DETAIL result code lets onActivityResult refresh the list when the detail
        // screen reports a change.
        final Intent i = new Intent(this, ActivityStreamDetailsActivity.class);
        i.putExtra("DETAIL_ID_EXTRA", id);
        this.startActivityForResult(i, OPEN_DETAIL);
    }

    @Override
    public boolean onNavigationItemSelected(final int itemPosition, final long itemId) {
        Log.info("^ ActivitystreamActivity onNavigationItemSelected "
                + Integer.toString(itemPosition));
        final DISPLAY_MODES[] values = DISPLAY_MODES.values();
        // Choosing MINE while logged out starts login instead of filtering; the result is handled
        // under LOGIN_TO_VIEW_MY_POSTS.
        if (!VisitorLoginManager.instance().isVisitorAuthenticated()
                && values[itemPosition] == DISPLAY_MODES.MINE) {
            final Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("is_home", false);
            startActivityForResult(intent, LOGIN_TO_VIEW_MY_POSTS);
        } else {
            // The mode goes only to the fragment that onlineMode says is shown, so the hidden one
            // keeps its old mode.
            if (itemPosition < values.length) {
                if (onlineMode.get()) {
                    fragOnline.setDisplayMode(values[itemPosition]);
                } else {
                    fragOffline.setDisplayMode(values[itemPosition]);
                }
            }
        }
        // Always reports the selection as handled, including when it only launched login.
        return true;
    }

    /**
     * Wraps another SpinnerAdapter and forwards every call to it, only recolouring the closed
     * spinner's view so the selected title matches the nav-bar text colour.
     */
    static class MySpinnerAdapter implements SpinnerAdapter {

        private SpinnerAdapter mSpinnerAdapter;

        private int mTitleColour;

        public MySpinnerAdapter(final SpinnerAdapter spinnerAdapter, final int titleColour) {
            mSpinnerAdapter = spinnerAdapter;
            mTitleColour = titleColour;
        }

        @Override
        public View getDropDownView(final int position, final View convertView,
                final ViewGroup parent) {
            // Drop-down rows are passed through unchanged, keeping the default list colours on the
            // popup background.
            return mSpinnerAdapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Only TextView results are recoloured; any other view type is returned as the wrapped
            // adapter made it.
            final View view = mSpinnerAdapter.getView(position, convertView, parent);
            if (view instanceof TextView) {
                final TextView tv = (TextView) view;
                tv.setTextColor(mTitleColour);
            }
            return view;
        }

        @Override
        public void registerDataSetObserver(final DataSetObserver observer) {
            // Observers go to the wrapped adapter so its data changes still reach the spinner
            // through this wrapper.
            mSpinnerAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(final DataSetObserver observer) {
            mSpinnerAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mSpinnerAdapter.getCount();
        }

        @Override
        public Object getItem(final int position) {
            return mSpinnerAdapter.getItem(position);
        }

        @Override
        public long getItemId(final int position) {
            return mSpinnerAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mSpinnerAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(final int position) {
            return mSpinnerAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mSpinnerAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mSpinnerAdapter.isEmpty();
        }
    }
}
