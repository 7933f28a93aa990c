/*
 * Tests how FeedbackManager decides whether feedback is available for a session or product, and
 * where showFeedback sends the user. Before each test a bare activity is built, the stored app
 * config is loaded and survey entities are stored. Session and product rows are then inserted
 * straight into the database. Per-case configs are built from JSON. Each started intent is reduced
 * to its short class name plus the URL or local form path it carries.
 */
package com.allerio.android.utils.managers.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.allerio.android.TestHost;
import com.allerio.android.activities.infopages.InfoPageActivity;
import com.allerio.android.activities.sessions.SessionFeedbackActivity;
import com.allerio.android.activities.sessions.SessionFeedbackOfflineActivity;
import com.ixnelio.android.db.config.AppConfig;
import com.ixnelio.android.db.datastore.DataStoreSingleton;
import com.ixnelio.android.net.updaters.FeedbackFormUpdater;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {

    private Activity mActivity;
    private AppConfig mConfig;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mConfig = DataStoreSingleton.getInstance(mActivity).getConfig(mActivity, false);
        TestHost.store(GenieEntity.SURVEYS);
        // Session 1 links to survey 1 and session 3 to survey 2. Session 2 has survey 0 and the
        // Main Hall track. Product 4 has its own feedback URL and survey 0.
        row("sessions", 1, "Opening keynote", "Main Hall", null, 1);
        row("sessions", 2, "Closing keynote", "Main Hall", null, 0);
        row("sessions", 3, "Lighting talk", null, null, 2);
        row("products", 4, "Hand saw", null, "http://127.0.0.1:8089/site/form?a=1", 0);
    }

    private void row(String table, long id, String name, String track, String feedbackUrl, long survey) {
        final ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        if (track != null) {
            values.put("track", track);
        }
        values.put("feedbackUrl", feedbackUrl);
        values.put("survey", survey);
        DataStoreSingleton.getInstance(mActivity).getDB().getWritableDatabase().insert(table, null, values);
    }

    private AppConfig config(String widgets, String email) throws Exception {
        // Builds a minimal config in namespace 1 with surveys enabled. Only the widgets JSON and
        // the feedback email vary between cases.
        return new AppConfig(new JSONObject("{\"server\": {\"namespace\": 1}, \"features\": {\"entities\": [\"surveys\"]}, \"feedbackEmail\": \"" + email
                + "\", \"widgets\": " + widgets + "}"));
    }

    private FeedbackManager manager(AppConfig config, GenieEntity entity, long id, String name) {
        return new FeedbackManager(mActivity, config, entity, id, name);
    }

    /**
     * Gives the short class name plus the REMOTE_HTML_EXTRA URL, or the form_path extra when that
     * URL extra is absent.
     */
    private String opened() {
        final Intent intent = shadowOf(mActivity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + (intent.hasExtra(InfoPageActivity.REMOTE_HTML_EXTRA)
                ? intent.getStringExtra(InfoPageActivity.REMOTE_HTML_EXTRA) : intent.getStringExtra("form_path"));
    }

    @Test
    public void availabilityRules() throws Exception {
        final AppConfig none = config("{}", "");
        // Session 2 without a survey needs a feedback email, while session 1 with a survey needs
        // none. With external feedback and neither URL nor form checksum, a subsession stays
        // unavailable even with an email. A feedbackZipFileMd5 alone makes session 2 available.
        // Products need their own URL, as product 4 has, or an external URL in the products
        // config.
        assertFalse(manager(none, GenieEntity.SESSION, 2, "s").isFeedbackAvailable());
        assertTrue(manager(config("{}", "fb@example.org"), GenieEntity.SESSION, 2, "s").isFeedbackAvailable());
        assertTrue(manager(none, GenieEntity.SESSION, 1, "s").isFeedbackAvailable());
        assertFalse(manager(config("{\"schedule\": {\"useExternalFeedback\": true}}", "fb@example.org"), GenieEntity.SUBSESSION, 2, "s").isFeedbackAvailable());
        assertTrue(manager(config("{\"schedule\": {\"useExternalFeedback\": true, \"feedbackZipFileMd5\": \"ab12\"}}", ""), GenieEntity.SESSION, 2, "s").isFeedbackAvailable());
        assertTrue(manager(none, GenieEntity.PRODUCT, 4, "p").isFeedbackAvailable());
        row("products", 5, "Plane", null, null, 0);
        assertFalse(manager(none, GenieEntity.PRODUCT, 5, "p").isFeedbackAvailable());
        assertTrue(manager(config("{\"products\": {\"useExternalFeedback\": true, \"externalFeedbackUrl\": \"http://x/f\"}}", ""), GenieEntity.PRODUCT, 5, "p").isFeedbackAvailable());
    }

    @Test
    public void surveyAndUrlRoutesOpenTheInAppBrowserWithTheItem() {
        manager(mConfig, GenieEntity.SESSION, 1, "Opening keynote").showFeedback();
        // Survey 1 opens in the in-app browser with the session id and title appended as query
        // parameters, spaces encoded as +.
        assertEquals(".activities.infopages.InfoPageActivity http://127.0.0.1:8089/site/survey/keynote.html?session_id=1&session_title=Opening+keynote", opened());

        // Marking survey 1 as submitted turns the same call into a thank-you toast instead of a
        // new page.
        DataStoreSingleton.getInstance(mActivity).getDB().getWritableDatabase().execSQL("INSERT INTO submittedsurveys (id) VALUES (?)", new Object[] { 1 });
        manager(mConfig, GenieEntity.SESSION, 1, "Opening keynote").showFeedback();
        assertEquals("Feedback for this session has already been submitted - thank you", ShadowToast.getTextOfLatestToast());

        // Survey 2 needs a login: the product's own URL is used.
        manager(mConfig, GenieEntity.PRODUCT, 4, "Hand saw").showFeedback();
        // The product URL already has a query, so the item parameters are joined with & rather
        // than ?.
        assertEquals(".activities.infopages.InfoPageActivity http://127.0.0.1:8089/site/form?a=1&product_id=4&product_name=Hand+saw", opened());

        shadowOf((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager(mConfig, GenieEntity.PRODUCT, 4, "Hand saw").showFeedback();
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void externalFeedbackPrefersTheLocalFormElseTheUrlElseTheBuiltInForm() throws Exception {
        final AppConfig external = config("{\"schedule\": {\"useExternalFeedback\": true, \"externalFeedbackUrl\": \"http://x/f\"}}", "");
        manager(external, GenieEntity.SESSION, 2, "Closing keynote").showFeedback();
        assertEquals(".activities.infopages.InfoPageActivity http://x/f?session_id=2&session_title=Closing+keynote", opened());

        final String base = new FeedbackFormUpdater(mActivity, mConfig).getLocalBaseDirectory();
        // Creates three local forms: a default one, one for the Main Hall track (space encoded as
        // +) and one for session 3.
        for (String form : new String[] { "feedback/SESSION/__default/", "feedback/SESSION/track_Main+Hall/", "feedback/SESSION/session_3/" }) {
            new File(base + form).mkdirs();
            Files.write(new File(base + form + "index.html").toPath(), "<form action='feedback://sent'></form>".getBytes());
        }
        // The form lookup prefers a session form, then a track form, then the default. Session 3
        // gets its own form in the offline feedback activity. Session 2 falls back to its track
        // form, and session 6, with no track, to the default.
        manager(external, GenieEntity.SESSION, 3, "s").showFeedback();
        assertEquals(SessionFeedbackOfflineActivity.class.getName().replace("com.allerio.android", "") + " " + base + "feedback/SESSION/session_3/index.html", opened());
        manager(external, GenieEntity.SESSION, 2, "s").showFeedback();
        assertTrue(opened().endsWith("feedback/SESSION/track_Main+Hall/index.html"));
        row("sessions", 6, "Workshop", null, null, 0);
        manager(external, GenieEntity.SESSION, 6, "s").showFeedback();
        assertTrue(opened().endsWith("feedback/SESSION/__default/index.html"));

        // Without external feedback but with an email, session 2 opens the built-in feedback
        // activity with its title.
        manager(config("{}", "fb@example.org"), GenieEntity.SESSION, 2, "Closing keynote").showFeedback();
        final Intent form = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(SessionFeedbackActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("Closing keynote", form.getStringExtra("session_title"));
    }
}
