/*
 * Shows a local HTML feedback form in a WebView and watches its navigation for SENT_URL. Any other
 * URL loads as usual. SENT_URL instead records the feedback and then shows the thank-you file, or
 * closes the screen when there is none. Both pages are file paths carried in the intent extras.
 */
package com.allerio.android.activities.sessions;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allerio.android.activities.base.GenieBaseActivity;
import com.ixnelio.android.net.analytics.geniemobile.Analytics;

/**
 * A session's offline feedback form ("form_path"); once the form is sent (it submits to
 * "feedback://sent"), the thank-you page ("thankyou_path").
 */
public class SessionFeedbackOfflineActivity extends GenieBaseActivity {

    /**
     * Matched as a prefix, so a query string after it still counts as sent.
     */
    public static final String SENT_URL = "feedback://sent";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = new WebView(this);
        setContentView(webView);
        setupWebView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        getActionbarCommon().setTitle(getIntent().getStringExtra("item_title"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(SENT_URL)) {
                    // false lets the WebView load the page itself.
                    return false;
                }
                Analytics.notifyFeedbackSent(SessionFeedbackOfflineActivity.this, "sessions", getIntent().getLongExtra("entity_id", 0));
                final String thankYou = getIntent().getStringExtra("thankyou_path");
                if (thankYou != null) {
                    view.loadUrl("file://" + thankYou);
                } else {
                    finish();
                }
                // true keeps the WebView from loading the sent URL itself.
                return true;
            }
        });
        // The form is loaded only after the client is set, so even the first navigation passes
        // through it.
        webView.loadUrl("file://" + getIntent().getStringExtra("form_path"));
    }
}
