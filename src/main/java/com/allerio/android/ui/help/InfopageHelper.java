package com.allerio.android.ui.help;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.allerio.android.R;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

public final class InfopageHelper {

    /** The base URL of HTML loaded from the database; going back to it leaves the page. */
    public static final String LOCAL_HTML_BASE_URL = "http://this.means.load.html/";

    private InfopageHelper() {}

    /**
     * Pages of the event's own server are told the app's name in the user agent.
     */
    public static void changeUserAgentIfNeeded(Context context, String url, WebView webView) {
        // This is the host of the configured server. When the URL has no host, the user agent is
        // left as it is.
        final String server = Uri.parse(DataStoreSingleton.getInstance(context).getConfig(context, false).getServerUrl()).getHost();
        final WebSettings settings = webView.getSettings();
        final String appName = " " + context.getString(R.string.app_name);
        // The endsWith check stops the name being added again for every page of the same WebView.
        if (server != null && server.equals(Uri.parse(url).getHost()) && !settings.getUserAgentString().endsWith(appName)) {
            settings.setUserAgentString(settings.getUserAgentString() + appName);
        }
    }

    public static void loadHtmlIntoWebview(Context context, WebView webView, String html) {
        // Relative links in the HTML resolve against this fixed base URL.
        webView.loadDataWithBaseURL(LOCAL_HTML_BASE_URL, html, "text/html", "UTF-8", null);
    }
}
