package com.allerio.android.activities.activitystream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.EditText;

import com.allerio.android.R;
import com.allerio.android.TestHost;
import com.allerio.android.activities.activitystream.activities.ActivityStreamDetailsActivity;
import com.allerio.android.activities.activitystream.activities.ActivityStreamPostActivity;
import com.allerio.android.activities.activitystream.activities.ActivitystreamActivity;
import com.allerio.android.fragments.activitystream.ActivityStreamCursorListFragment;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.android.db.datastore.DataStoreSingleton;

import eventserver.EventDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitystreamActivityTest {

    private final Context mApp = RuntimeEnvironment.getApplication();
    private EventDataServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = TestHost.startServer();
        // commit writes synchronously, so the id is stored before any activity under test is
        // built.
        mApp.getSharedPreferences("visitor", Context.MODE_PRIVATE).edit().putLong("visitor_id", 17).commit();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private ActivitystreamActivity open() {
        // Opens the stream the way the app's navigation does, through the widget intent for an
        // activity-stream module labelled Stream.
        return Robolectric.buildActivity(ActivitystreamActivity.class,
                Navigation.getWidgetIntent(mApp, new GenieMobileModule("Stream", null, GenieWidget.ACTIVITY_STREAM, 0, null))).setup().get();
    }

    private static ListFragment list(ActivitystreamActivity activity) {
        // Looked up on every call because the fragment in the container can change, for example to
        // the cursor-backed fragment when the server is down.
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int rows(ActivitystreamActivity activity) {
        return list(activity).getListAdapter().getCount();
    }

    @Test
    public void modesListTheirPostsAndARowOpensItsDetails() throws Exception {
        final ActivitystreamActivity stream = open();
        // Before any selection the list settles at 4 rows. Selecting positions 1 and 2 narrows it
        // to 1 and then 2 rows, and each count is awaited because loading happens off the test's
        // call.
        assertTrue(TestHost.waitFor(() -> rows(stream) == 4));
        stream.onNavigationItemSelected(1, 1);
        assertTrue(TestHost.waitFor(() -> rows(stream) == 1));
        stream.onNavigationItemSelected(2, 2);
        assertTrue(TestHost.waitFor(() -> rows(stream) == 2));

        // Clicking the first row in mode 2 must open the details screen for result, carrying post
        // id 3 in DETAIL_ID_EXTRA.
        list(stream).getListView().performItemClick(null, 0, 0);
        final Intent details = shadowOf(stream).getNextStartedActivityForResult().intent;
        assertEquals(ActivityStreamDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3L, details.getLongExtra("DETAIL_ID_EXTRA", 0));
    }

    @Test
    public void unreachableServerShowsTheStoredPosts() throws Exception {
        // With the server down before the screen opens, the activity must fall back to the local
        // activitystream table.
        mServer.stop();
        // Two rows written straight into the table, one with favourited set, are what the fallback
        // list shows.
        DataStoreSingleton.getInstance(mApp).getDB().getWritableDatabase()
                .execSQL("INSERT INTO activitystream (id, author, text, favourited) VALUES (1, 'ana', 'a', 1), (2, 'ben', 'b', 0)");
        final ActivitystreamActivity stream = open();
        assertTrue(TestHost.waitFor(() -> list(stream) instanceof ActivityStreamCursorListFragment));
        assertEquals(2, rows(stream));
        // Checked without waiting: once the cursor fragment is in place, selecting position 1
        // narrows the two stored rows to one at once.
        stream.onNavigationItemSelected(1, 1);
        assertEquals(1, rows(stream));
        // Restarted so that tearDown has a running server to stop.
        mServer = TestHost.startServer();
    }

    @Test
    public void postingFavouritingAndDeletingReturnWhatWasDone() throws Exception {
        final ActivityStreamPostActivity post = Robolectric.buildActivity(ActivityStreamPostActivity.class).setup().get();
        // A click with the text still empty must not finish the screen. With text set, the same
        // click finishes it with RESULT_OK once the post is done.
        post.onPostClick(null);
        assertFalse(post.isFinishing());
        ((EditText) post.findViewById(R.id.post_text)).setText("Hello hall A");
        post.onPostClick(null);
        assertTrue(TestHost.waitFor(() -> post.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

        // For post 2 the delete button stays hidden, and favouriting finishes the screen with the
        // favourited extra in its result.
        final ActivityStreamDetailsActivity others = details(2);
        assertFalse(others.findViewById(R.id.post_delete).isShown());
        others.onFavouriteClick(null);
        assertTrue(TestHost.waitFor(() -> others.isFinishing()));
        assertTrue(shadowOf(others).getResultIntent().hasExtra(ActivitystreamActivity.ACTIVITYSTREAM_POST_FAVOURITED));

        // For post 5 the delete button is shown, and deleting finishes the screen with the deleted
        // extra in its result.
        final ActivityStreamDetailsActivity own = details(5);
        assertTrue(own.findViewById(R.id.post_delete).isShown());
        own.onDeleteClick(null);
        assertTrue(TestHost.waitFor(() -> own.isFinishing()));
        assertTrue(shadowOf(own).getResultIntent().hasExtra(ActivitystreamActivity.ACTIVITYSTREAM_POST_DELETED));
    }

    /**
     * Opens the details screen for a post id and returns only once the author field is filled, so
     * clicks act on a loaded post.
     */
    private ActivityStreamDetailsActivity details(long id) throws Exception {
        final ActivityStreamDetailsActivity details = Robolectric.buildActivity(ActivityStreamDetailsActivity.class,
                new Intent().putExtra("DETAIL_ID_EXTRA", id)).setup().get();
        assertTrue(TestHost.waitFor(() -> ((android.widget.TextView) details.findViewById(R.id.post_author)).length() > 0));
        return details;
    }
}
