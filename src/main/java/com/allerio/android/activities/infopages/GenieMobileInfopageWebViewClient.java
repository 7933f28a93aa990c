package com.allerio.android.activities.infopages;

import android.app.Activity;
import android.webkit.WebView;

import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.intents.Navigation;

/**
 * An HTML info page: links open in the in-app browser, links into the app open their screen.
 */
public class GenieMobileInfopageWebViewClient extends GenieMobileInAppBrowserWebViewClient {

    public GenieMobileInfopageWebViewClient(Activity activity) {
        super(activity);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // App links are already opened by the parent; every other link goes to the in-app browser.
        if (!super.shouldOverrideUrlLoading(view, url)) {
            Navigation.startActivityCarefully(mActivity, new IntentFactory(mActivity).getInAppBrowserIntent(url).getIntent());
        }
        // Always true, so the info page itself never navigates away.
        return true;
    }
}
