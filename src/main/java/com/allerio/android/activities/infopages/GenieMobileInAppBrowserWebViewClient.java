/*
 * Decides, for each URL a WebView is about to load, whether the app handles it. URLs that
 * GenieIntentUtils accepts as app links are resolved to an in-app action and consumed; any other
 * URL is left for the WebView to load. Subclasses reuse this check through super.
 */
package com.allerio.android.activities.infopages;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allerio.android.utils.genieintent.GenieIntent;
import com.allerio.android.utils.genieintent.GenieIntentResolver;
import com.allerio.android.utils.genieintent.GenieIntentUtils;

/**
 * The in-app browser: links load in the WebView, links into the app open their screen.
 */
public class GenieMobileInAppBrowserWebViewClient extends WebViewClient {

    protected final Activity mActivity;

    public GenieMobileInAppBrowserWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true stops the WebView from loading the URL; false lets it load.
        if (GenieIntentUtils.isThisValidGenieIntentUrl(url)) {
            GenieIntentUtils.processIntentResult(mActivity, GenieIntentResolver.resolveIntent(mActivity, GenieIntent.fromUrl(url)), false);
            return true;
        }
        return false;
    }
}
