/*
 * Shows a single info page, using the type, id, URL and native-open settings from the launching
 * intent, plus the info page row looked up by id. If the activity is secure, content loads only
 * once the user is authenticated, either at creation or later from onLoginSuccess. Link and web
 * pages try an external app or browser first and fall back to the in-app WebView. Page types
 * render stored HTML, and xmlpayload pages are turned into an app-launch intent. The remaining
 * handlers drive the browser toolbar, sharing, cache clearing and downloads.
 */
package com.allerio.android.activities.infopages;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.ui.actionbar.GenieActionbar;
import com.allerio.android.ui.help.InfopageHelper;
import com.allerio.android.utils.Log;
import com.allerio.android.utils.genieintent.GenieIntent;
import com.allerio.android.utils.genieintent.GenieIntentResolver;
import com.allerio.android.utils.genieintent.GenieIntentUtils;
import com.allerio.android.utils.help.DeviceInfoUtils;
import com.allerio.android.utils.intents.GenieIntentFactory;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.intents.ShareManager;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.widgets.AppLaunchConfig;
import com.ixnelio.android.utils.string.GenieMobileTokenReplacer;
import com.ixnelio.android.utils.string.StringUtils;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;

/**
 * Registers itself as the WebView download listener, so every download reaches onDownloadStart.
 */
public class InfoPageActivity extends GenieBaseActivity implements DownloadListener {

	/**
	 * Column names read from the info page cursor.
	 */
	private static final String K_TYPE = "type";
	private static final String K_URL = "url";
	private static final String K_HTML = "html";

	/**
	 * Type values are compared case-insensitively, except XMLPAYLOAD, which is matched exactly.
	 */
	private static final String WEB = "web";
	private static final String PAGE = "page";
	private static final String XMLPAYLOAD = "xmlpayload";

	public static final String INFOPAGE_TYPE_EXTRA = "infopage_type";
	public static final String INFOPAGE_CAN_OPEN_NATIVELY_EXTRA = "infopage_can_open_natively";
	public static final String INFOPAGE_MOBILE_APP_CUSTOM_SCHEMA_URI = "infopage_mobile_app_custom_schema_uri";
	public static final String REMOTE_HTML_EXTRA = "remote_html";

	private GenieConnectDatabase mDb;
	private String mUrl;
	private String mInfoPageType;
	private WebView mWebView;
	/**
	 * Stays -1 without an "entity_id" extra, and the page branch then skips its cursor fallback.
	 */
	private long mInfopageId = -1;
	private String mMobileAppCustomSchemaUri;
	private boolean mCanOpenNatively = false;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void enableAppropriateFunctionality(final EasyCursor infoPage, final String infoPageType){

		Log.debug("^ INFO: UA: " + mWebView.getSettings().getUserAgentString());

		// For link or web types: in-app browser client, wide viewport, pinch zoom without
		// on-screen controls, the bottom browser bar shown and the advert hidden.
		if ("link".equalsIgnoreCase(infoPageType) || WEB.equalsIgnoreCase(mInfoPageType)){

			final GenieMobileInAppBrowserWebViewClient webClientGenieAware;

			// ////////////////////////
			// BROWSER OR WEB MODE
			// ////////////////////////
			webClientGenieAware = new GenieMobileInAppBrowserWebViewClient(this);
			mWebView.setWebViewClient(webClientGenieAware);

			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setUseWideViewPort(true);

			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setDisplayZoomControls(false);

			findViewById(R.id.bottom_action_bar).setVisibility(View.VISIBLE);
			hideAdvert();

		} else {
			// Reached only through loadContent, which returns early on null extras, so getExtras()
			// is non-null here.
			if (!getIntent().getExtras().getBoolean("hide_advert", false)) {
				showAdvert(infoPage.optLong("sponsorCampaign"));
			}

			if (PAGE.equalsIgnoreCase(infoPageType)){
				// ////////////////
				// HTML CONTENT
				// ////////////////
				mWebView.setWebViewClient(new GenieMobileInfopageWebViewClient(this));
			}
		}

		// JavaScript, DOM storage and the download listener apply to every type.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setDownloadListener(this);

		// The close action appears only when the activity is standalone rather than hosted in a
		// tab.
		if (!isInsideTab()){
			getActionbar().showAction(GenieActionbar.ACTION.CLOSE_BROWSER, true);
		}
	}

	private void loadContent(final Bundle theExtras, final EasyCursor infopages) {
		if (theExtras == null) {
			Log.warn("^ INFO: Content is null");
		} else {

			// Only devices in the SUPPORT access group see the reset-cache button.
			if (DeviceInfoUtils.InternalAccessGroup.canIAccess(
					getDeviceInfo().getInternalAccessGroup(this), 
					DeviceInfoUtils.InternalAccessGroup.SUPPORT)){
				findViewById(R.id.resetCache).setVisibility(View.VISIBLE);
			}

			final String html;
			final String windowTitle;
			final GenieMobileTokenReplacer tokenReplacer;

			mDb = getDatabase();
			
			// A local copy, so the browser fallback below can switch native opening off without
			// touching the field.
			boolean openNatively = mCanOpenNatively;

			// A type from the intent takes precedence. Only when it is absent are type, URL, HTML,
			// title and native settings read from the cursor, and those then override the extras'
			// URL and schema.
			if (mInfoPageType == null){

				if (DbHelper.has(infopages)){
					mInfoPageType = infopages.getString(K_TYPE);
					mUrl = infopages.getString(K_URL);
					html = infopages.getString(K_HTML);
					windowTitle = infopages.getString("name");
					openNatively = infopages.getBoolean("openNativeAppSchema");
					mMobileAppCustomSchemaUri = infopages.getString("nativeAppSchemaUri");
				} else {
					html = null;
					windowTitle = null;
					UserNotificationManager.showToast(this, R.string.sorry_nothing_found, UserNotificationManager.ToastType.FAILURE);
					// With no row, html and the title stay null and mInfoPageType stays null, so
					// none of the later type branches match.
					finish();
				}
			} else {
				html = null;
				windowTitle = null;
			}

			tokenReplacer = new GenieMobileTokenReplacer(this);

			// Example: a schema URI is set but no app resolves it, so the token-replaced URL is
			// tried as ACTION_VIEW. If no browser resolves that either, openNatively becomes false
			// and the page loads in the WebView below.
			if (openNatively) {
				
				if ("link".equalsIgnoreCase(mInfoPageType) || WEB.equalsIgnoreCase(mInfoPageType)) {
					String urlToOpen = tokenReplacer.replaceTokens(mUrl);
					
					if (StringUtils.has(mMobileAppCustomSchemaUri)) {
						urlToOpen = mMobileAppCustomSchemaUri;
						Log.info("^ INFO: Using custom schema set [" + mMobileAppCustomSchemaUri + "] to open correspondent native app");
					} else {
						Log.warn("^ INFO: There's no custom schema set [" + mMobileAppCustomSchemaUri + "] for opening native app, thus falling back to url [" + mUrl + "]");
					}
					
					final Intent customSchemaIntent = new Intent(Intent.ACTION_VIEW);
					customSchemaIntent.setData(Uri.parse(urlToOpen));

					final ResolveInfo customSchemaRec = getPackageManager().resolveActivity(customSchemaIntent, 0);
					
					if (customSchemaRec != null) {
						startActivity(customSchemaIntent);
						finish();
					} else {
						final String uri = tokenReplacer.replaceTokens(mUrl);

						final Intent urlIntent = new Intent(Intent.ACTION_VIEW);
						urlIntent.setData(Uri.parse(uri));
						
						Log.info("^ INFO: There's no default app to handle the schema [" + mMobileAppCustomSchemaUri + "], will fallback to  ul [" + uri + "]");
						
						//Let's check first if there is a default browser, 
						//if so goto url, otherwise we'll fall through to our internal browser
						final ResolveInfo urlRec = getPackageManager().resolveActivity(urlIntent, 0);
						if (urlRec != null) {
							startActivity(urlIntent);
							finish();
						} else {
							Log.warn("^ INFO: There's no default browser, will fallback to webview");
							openNatively = false;
						}								
					}
				}
			}

			// Runs even when finish() was already called above, because the method does not return
			// early.
			enableAppropriateFunctionality(infopages, mInfoPageType);

			if (!openNatively && ("link".equalsIgnoreCase(mInfoPageType) || WEB.equalsIgnoreCase(mInfoPageType))) {
				mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

				if (mUrl != null) {

					//Is this a valid GenieIntentUrl?
					final String modifiedUrl = tokenReplacer.replaceTokens(mUrl);
					// Genie intent URLs are resolved inside the app instead of being loaded, and
					// the activity closes unless it sits in a tab.
					if (GenieIntentUtils.isThisValidGenieIntentUrl(modifiedUrl)){
						final GenieIntent genieIntent = GenieIntent.fromUrl(modifiedUrl);
						GenieIntentUtils.processIntentResult(this, GenieIntentResolver.resolveIntent(this, genieIntent), false);
						if (!isInsideTab()){
							finish();
						}

					} else {
						// Share is offered only when neither the activity nor the app config is
						// secure.
						if (!isSecure() && !getConfig().isSecureApp()){
							getActionbar().showAction(GenieActionbar.ACTION.SHARE, true);
						}

						InfopageHelper.changeUserAgentIfNeeded(this, modifiedUrl, mWebView);
						// The title comes from the "window_title" extra, not from the cursor's
						// name.
						getActionbarCommon().setTitle(theExtras.getString("window_title"));
						mWebView.loadUrl(modifiedUrl);
					}
				}
			} else if (PAGE.equalsIgnoreCase(mInfoPageType)){

				String htmlToLoad = html;
				String titleToSet = windowTitle;
				// Cursor HTML is used only when it wasn't read earlier, the id is non-negative and
				// the cursor has rows.
				if (htmlToLoad == null && mInfopageId >= 0 && infopages.getCount() > 0){
					htmlToLoad = infopages.optString(K_HTML);
					titleToSet = infopages.optString("name");
				}

				getActionbarCommon().setTitle(titleToSet);
				InfopageHelper.loadHtmlIntoWebview(this, mWebView, htmlToLoad);

			} else if (XMLPAYLOAD.equals(mInfoPageType)){

				String htmlToLoad = html;
				if (htmlToLoad == null && infopages.getCount() > 0){
					htmlToLoad = infopages.getString(K_HTML);
				}

				// An empty payload closes the screen, while a null config leaves it open.
				if (StringUtils.has(htmlToLoad)){
					final AppLaunchConfig config = AppLaunchConfig.fromXmlPayloadInfopage(this, htmlToLoad);
					if (config != null){
						final Intent intent = GenieIntentFactory.getIntent(this, config);
						navigateTo(intent);
						finish();
					}

				} else {
					finish();
				}
			}
		}
	}

	/**
	 * Acts only when there is history. If the current URL is the marker URL, the activity closes
	 * instead of stepping back.
	 */
	public void onBrowserBack(final View unused) {
		if (mWebView.canGoBack()) {
			if(mWebView.getUrl().equals("http://this.means.load.html/")){
				finish();
			} else {
				mWebView.goBack();
			}
		}
	}

	public void onBrowserCloseClick(final View unused){
		if (!isInsideTab()){
			finish();
		}
	}

	public void onBrowserForward(final View unused) {
		if (mWebView.canGoForward()) {
			mWebView.goForward();
		}
	}

	public void onBrowserReload(final View unused) {
		mWebView.reload();
	}

	/**
	 * Removes every cookie through the shared CookieManager and clears the WebView cache,
	 * including its disk files.
	 */
	public void onClearCache(final View unused){
		UserNotificationManager.showToast(this, "Clearing Cache...");
		CookieSyncManager.createInstance(this);
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		mWebView.clearCache(true);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final Bundle extras = intent.getExtras();

		// Without extras, no layout is set and nothing loads.
		if (extras != null) {
			mInfoPageType = extras.getString(INFOPAGE_TYPE_EXTRA);
			mInfopageId = extras.getLong("entity_id", -1);
			mUrl = extras.getString(REMOTE_HTML_EXTRA);
			mCanOpenNatively = extras.getBoolean(INFOPAGE_CAN_OPEN_NATIVELY_EXTRA, false);
			mMobileAppCustomSchemaUri = extras.getString(INFOPAGE_MOBILE_APP_CUSTOM_SCHEMA_URI,
					null);

			setContentView(R.layout.activity_infopage);
			mWebView = (WebView) findViewById(R.id.web_content);
			setupWebView(mWebView);

			EasyCursor cursor = null;

			// The cursor is closed in finally, even if loadContent throws.
			try {
				cursor = getDatabase().getInfopages().getById(mInfopageId);

				// A secure page with no authenticated user loads nothing here, and onLoginSuccess
				// loads it later.
				if (isSecure() && isAuthenticated()){
					loadContent(extras, cursor);
				} else if (!isSecure()) {
					loadContent(extras, cursor);
				}
			} finally {
				close(cursor);
			}
		}
	}

	@Override
	public void onDownloadStart(final String url, final String userAgent,
			final String contentDisposition, final String mimetype,
			final long contentLength) {
		// Every download is handed to a raw view intent for its URL, and the user agent,
		// disposition, MIME type and length are ignored.
		navigateTo(new IntentFactory(this).getRawViewIntent(url));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final boolean retVal;

		// Check if the key event was the Back button and if there's history
		// Only go back if we're not a tab otherwise it'll just go blank
		if (!isInsideTab() && (keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			onBrowserBack(null);
			retVal = true;
		} else {
			// If it wasn't the Back key or there's no web page history, bubble up to the default
			// system behavior (probably exit the activity)
			retVal = super.onKeyDown(keyCode, event);
		}

		return retVal;
	}

	@Override
	public void onHomeClick(final View view) {
		onBackPressed();
	}

	@Override
	protected void onLoginSuccess() {
		// Queries again, because the cursor from onCreate was already closed.
		final EasyCursor cursor = getDatabase().getInfopages().getById(mInfopageId);
		loadContent(getIntent().getExtras(), cursor);
		close(cursor);
	}

	public void onShareClick(final View unused){
		if (mWebView != null){
			final String url = mWebView.getUrl();

			if (StringUtils.has(url)){
				// For example, "Title - AppName", followed by a blank line and the URL in the
				// body.
				final String subject = mWebView.getTitle() + " - " + getString(R.string.app_name);
				final String text =  subject + "\n\n" + mWebView.getUrl();
				final ShareManager shareManager = new ShareManager(this, ShareManager.SHARE_TYPE.TEXT_PLAIN);
				shareManager.share(unused, subject, text, GenieEntity.INFOPAGE.getEntityName(), mInfopageId);
			}
		}
	}

	public void onViewClick(final View unused){
		if (mWebView != null){
			final String url = mWebView.getUrl();

			if (StringUtils.has(url)) {
				navigateTo(new IntentFactory(this).getViewIntent(mWebView.getUrl()));
			}
		}
	}
}
