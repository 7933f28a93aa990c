package com.allerio.android.utils.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allerio.android.activities.infopages.InfoPageActivity;

/**
 * Intents for URLs; only the in-app browser intent needs the context given here.
 */
public class IntentFactory {

    private final Context mContext;

    public IntentFactory(Context context) {
        mContext = context;
    }

    /**
     * Hands the URL (a download, say) to whichever app takes it.
     */
    public Intent getRawViewIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /**
     * Opens the URL in the device's browser.
     */
    public Intent getViewIntent(String url) {
        // CATEGORY_BROWSABLE limits the handlers to apps that accept links coming from a browser.
        return getRawViewIntent(url).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /**
     * Opens the URL in the app's own browser.
     */
    public NavigationIntent getInAppBrowserIntent(String url) {
        // InfoPageActivity gets the page type "web" and the URL as its remote HTML.
        return new NavigationIntent(new Intent(mContext, InfoPageActivity.class).putExtra(InfoPageActivity.INFOPAGE_TYPE_EXTRA, "web")
                .putExtra(InfoPageActivity.REMOTE_HTML_EXTRA, url));
    }
}
