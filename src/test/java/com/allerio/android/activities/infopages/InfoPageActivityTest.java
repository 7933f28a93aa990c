/*
 * Robolectric tests of the info page activity against a local event data server that runs for each
 * test, with info page entities stored first. Pages are opened through the module widget intent,
 * optionally with one boolean extra. The tests cover HTML pages, web pages loaded by URL,
 * hand-offs to other activities or apps, a login-protected page and a support-only control.
 * Started intents are read from the activity's shadow, and each read consumes the next one in
 * order.
 */
package com.allerio.android.activities.infopages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.allerio.android.R;
import com.allerio.android.TestHost;
import com.allerio.android.activities.others.LoginActivity;
import com.allerio.android.utils.intents.IntentFactory;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;

import com.ixnelio.common.db.entityfactory.GenieEntity;

import eventserver.EventDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InfoPageActivityTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private EventDataServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestHost.startServer();
        TestHost.store(GenieEntity.INFOPAGE);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The page as the app opens it from a module. */
    private InfoPageActivity open(long id, String extra) {
        final Intent intent = Navigation.getWidgetIntent(mApp, new GenieMobileModule("Label", null, GenieWidget.INFOPAGE, id, null));
        // A null extra opens the page exactly as the app does. A name such as hide_advert is added
        // as a true boolean flag.
        if (extra != null) {
            intent.putExtra(extra, true);
        }
        return Robolectric.buildActivity(InfoPageActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_content));
    }

    /**
     * Describes the next started intent. An explicit component gives its short class name and
     * entity_id, with -1 if that extra is absent, e.g.
     * ".activities.infopages.InfoPageActivity#102". Any other intent gives its action and data
     * URI. Each call consumes one started intent.
     */
    private static String nextStarted(Activity activity) {
        final Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() + "#" + intent.getLongExtra("entity_id", -1) : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void htmlPageShowsWithTitleAdvertAndLinks() throws Exception {
        final InfoPageActivity page = open(101, null);
        assertEquals("Welcome", page.getSupportActionBar().getTitle());
        // HTML content is given through loadDataWithBaseURL, so the test checks the base URL and
        // the page text in the data rather than a loaded URL.
        assertEquals("http://this.means.load.html/", web(page).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(web(page).getLastLoadDataWithBaseURL().data.contains("Welcome to the event."));
        assertTrue(TestHost.waitFor(() -> page.findViewById(R.id.advert).isShown()));

        final WebView view = (WebView) page.findViewById(R.id.web_content);
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/news");
        final Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals("http://example.org/news", browser.getStringExtra(InfoPageActivity.REMOTE_HTML_EXTRA));
        web(page).getWebViewClient().shouldOverrideUrlLoading(view, "genie://infopage/102");
        assertEquals(".activities.infopages.InfoPageActivity#102", nextStarted(page));

        assertFalse(open(101, "hide_advert").findViewById(R.id.advert).isShown());
        assertTrue(TestHost.clickHome(page));
        assertTrue(page.isFinishing());
    }

    @Test
    public void webPageLoadsTheUrlWithTokensAndBrowserBar() {
        mApp.getSharedPreferences("visitor", Context.MODE_PRIVATE).edit().putLong("visitor_id", 17).commit();
        final InfoPageActivity page = open(105, null);
        assertEquals("http://127.0.0.1:8089/site/survey.html?visitor=17", web(page).getLastLoadedUrl());
        assertTrue(page.findViewById(R.id.bottom_action_bar).isShown());
        assertTrue(page.findViewById(R.id.action_share).isShown());
        assertEquals("Label", page.getSupportActionBar().getTitle());

        // A PDF download is handed to a VIEW intent instead of the web view. The browser bar's
        // close handler then finishes the page.
        page.onDownloadStart("http://127.0.0.1:8089/site/plan.pdf", "", "", "application/pdf", 10);
        assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:8089/site/plan.pdf", nextStarted(page));
        page.onBrowserCloseClick(null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void nativeSchemaOpensTheAppThatHandlesItElseTheWebView() {
        final InfoPageActivity inWebView = open(106, null);
        assertEquals("http://127.0.0.1:8089/site/map.html", web(inWebView).getLastLoadedUrl());

        // Once a resolver for the geo VIEW intent is registered, reopening page 106 starts that
        // app and finishes, instead of loading the map URL in the web view.
        final ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "org.maps";
        maps.activityInfo.name = "org.maps.Map";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Hall+A")), maps);
        final InfoPageActivity handedOn = open(106, null);
        assertEquals(Intent.ACTION_VIEW + " geo:0,0?q=Hall+A", nextStarted(handedOn));
        assertTrue(handedOn.isFinishing());
    }

    @Test
    public void genieUrlXmlPayloadAndMissingPagesOpenElsewhereAndClose() {
        final InfoPageActivity link = Robolectric.buildActivity(InfoPageActivity.class,
                new IntentFactory(mApp).getInAppBrowserIntent("genie://infopage/110").getIntent()).setup().get();
        assertEquals(".activities.infopages.InfoPageActivity#110", nextStarted(link));
        assertTrue(link.isFinishing());

        // Page 107 redirects to page 101 and finishes. Page 109 also finishes. An unknown id, 999,
        // finishes with the nothing-found toast.
        final InfoPageActivity payload = open(107, null);
        assertEquals(".activities.infopages.InfoPageActivity#101", nextStarted(payload));
        assertTrue(payload.isFinishing());
        assertTrue(open(109, null).isFinishing());

        assertTrue(open(999, null).isFinishing());
        assertEquals(mApp.getString(R.string.sorry_nothing_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void securePageAsksForLoginFirstAndLoadsAfterIt() {
        final InfoPageActivity page = open(103, null);
        // peekNextStartedActivityForResult leaves the login intent queued, so the same intent can
        // be taken below to send a result back. No HTML is loaded before login.
        assertEquals(LoginActivity.class.getName(), shadowOf(page).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(null, web(page).getLastLoadDataWithBaseURL());

        final Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        mApp.getSharedPreferences("visitor", Context.MODE_PRIVATE).edit().putLong("visitor_id", 17).commit();
        shadowOf(page).receiveResult(login, LoginActivity.RESULT_AUTHENTICATED, null);
        assertTrue(web(page).getLastLoadDataWithBaseURL().data.contains("Game rules"));
    }

    @Test
    public void supportGroupShowsResetCache() {
        assertFalse(open(101, null).findViewById(R.id.resetCache).isShown());
        // Setting internal_access_group to SUPPORT in the device preferences makes a newly opened
        // page show resetCache. The check uses getVisibility, which, unlike isShown, ignores the
        // visibility of parent views.
        mApp.getSharedPreferences("device", Context.MODE_PRIVATE).edit().putString("internal_access_group", "SUPPORT").commit();
        assertTrue(open(101, null).findViewById(R.id.resetCache).getVisibility() == View.VISIBLE);
    }
}
