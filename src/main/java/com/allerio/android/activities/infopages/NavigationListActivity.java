/*
 * Lists the modules passed in the intent and opens the one tapped, looked up by list position. In
 * MY_EVENT mode the title, refresh and share actions and the advert come from the my-event config.
 * Otherwise the title comes from "window_title" and the advert from the info page's sponsor
 * campaign. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * redraws the list and resets the action bar indicator on badge refresh or live sync completion.
 */
package com.allerio.android.activities.infopages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieListActivity;
import com.allerio.android.activities.myprofile.EmailMyEventActivity;
import com.allerio.android.adapters.other.MyEventAdapter;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.help.UIUtils;
import com.ixnelio.android.db.config.BaseConfig;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.services.ServiceManager;

import java.util.ArrayList;

import uk.co.alt236.easycursor.EasyCursor;

public class NavigationListActivity extends GenieListActivity implements AdapterView.OnItemClickListener {
	public static final String CONFIG_EXTRA = "config";
	public static final String HEADER_TEXT_EXTRA = "header_text";
	public static final String WIDGET_TYPE = "widget_type";

	private String mHeaderText;
	private ArrayList<GenieMobileModule> mModules;
	private BaseAdapter mAdapter;
	private GenieWidget mWidgetType;
	private String mInfoPageName;
	/**
	 * Read by the showAdvert override, so it must be set before the advert calls in onCreate.
	 */
	private boolean mHideAdvert = false;

	public boolean isMyEvent(){
		return GenieWidget.MY_EVENT == mWidgetType;
	}

	private final BroadcastReceiver mLssReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Both actions get the same handling: the adapter redraws and the indicator is reset.
			if (intent.getAction().equals("com.allerio.android.REFRESH_BADGES")){
				mAdapter.notifyDataSetChanged();
				getActionbar().displayAppropriateIndicator(false, true);
			} else if (intent.getAction().equals("com.allerio.android.LIVE_SYNC_COMPLETED")){
				mAdapter.notifyDataSetChanged();
				getActionbar().displayAppropriateIndicator(false, true);
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UIUtils.getAppropriateLayout(UIUtils.Layout.GENERIC_LIST, this));

		final Bundle bundle = getIntent().getExtras();
		// The extras bundle must be present. The same module list backs the adapter and the click
		// lookup by position.
		mModules = bundle.getParcelableArrayList(CONFIG_EXTRA);
		mHeaderText = bundle.getString(HEADER_TEXT_EXTRA);
		mWidgetType = (GenieWidget) bundle.getSerializable(WIDGET_TYPE);
		mInfoPageName = bundle.getString("window_title");

		if (isMyEvent()) {
			getActionbarCommon().setTitle(getWidgetConfig().getMyEvent().getTitle());
			getActionbar().showAction(GenieActionbar.ACTION.REFRESH, true);
		} else {
			getActionbarCommon().setTitle(mInfoPageName);
		}

		mAdapter = new MyEventAdapter(this, mModules);
		setListAdapter(mAdapter);
		getListView().setOnItemClickListener(this);

		if (mHeaderText != null) {
			final TextView header = (TextView) findViewById(R.id.list_header);
			header.setText(mHeaderText);
			header.setVisibility(View.VISIBLE);
		}
		final boolean isShareMyEventEnabled = getFeatureConfig().getMyEventFeatures().getEmailMyEventMode().isShareMyEventEnabled(this);

		// Set before either advert call below, so the override sees the flag.
		mHideAdvert = bundle.getBoolean("hide_advert", false);

		if (isMyEvent() && isShareMyEventEnabled) {
			getActionbar().showAction(GenieActionbar.ACTION.SHARE, true);
		}

		if (isMyEvent()) {
			showAdvert(getWidgetConfig().getMyEvent());
		} else {
			final long entityId = getIntent().getExtras().getLong("entity_id", -1);
			// Only positive ids trigger the info page lookup for a sponsor campaign.
			if (entityId > 0) {
				EasyCursor cursor = null;
				try {
					cursor = getDatabase().getInfopages().getById(entityId);
					// This call passes a campaign id, so it goes through an overload that this
					// class does not override, and mHideAdvert is not checked on this path.
					showAdvert(cursor.optLong("sponsorCampaign"));
				} finally {
					close(cursor);
				}
			}
		}

		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.allerio.android.REFRESH_BADGES");
		filter.addAction("com.allerio.android.LIVE_SYNC_COMPLETED");

		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mLssReceiver, filter);
	}

	@Override
	protected void showAdvert(final BaseConfig baseConfig) {
		// Only this BaseConfig overload consults the hide flag.
		if (!mHideAdvert) {
			super.showAdvert(baseConfig);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View v, final int position,
			final long id) {
		// The position indexes mModules directly, which matches the adapter because the adapter
		// was built from the same list.
		openWidget(mModules.get(position));
	}

	@Override
	protected void onDestroy() {
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.unregisterReceiver(mLssReceiver);
		super.onDestroy();
	}

	@Override
	public void onRefreshClick(final View unused){
		// Turns the busy indicator on and starts a full live sync. The receiver turns the
		// indicator back off when a LIVE_SYNC_COMPLETED broadcast arrives.
		checkForUpdates();
		getActionbar().displayAppropriateIndicator(true, true);
		ServiceManager.doSyncLiveDataFull(this, null);
	}

	public void onShareClick(final View unused) {
		final Intent shareIntent = new Intent(this, EmailMyEventActivity.class);
		// Copies every extra, so the email screen receives the same modules, widget type and
		// title.
		shareIntent.putExtras(getIntent().getExtras());
		startActivityCarefully(shareIntent);
	}

}
