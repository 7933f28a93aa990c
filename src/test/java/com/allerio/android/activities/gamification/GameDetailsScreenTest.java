/*
 * Opens the game details screen through the widget intent the app builds for a game module and
 * checks its header title and tab order. Info page and game entities are stored before each test.
 * Tab titles are joined into one string, so a single assertion covers both which tabs appear and
 * their order.
 */
package com.allerio.android.activities.gamification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.TestHost;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.db.config.GenieMobileModule;
import com.ixnelio.android.db.config.GenieWidget;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameDetailsScreenTest {

    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.store(GenieEntity.INFOPAGE);
        TestHost.store(GenieEntity.GAME);
    }

    /**
     * Passes the id inside a GAME module, so the screen gets it as it would from navigation.
     * setup() drives the activity through start-up, so its views exist when the test reads them.
     */
    private GameDetailsScreen open(long id) {
        return Robolectric.buildActivity(GameDetailsScreen.class,
                Navigation.getWidgetIntent(mApp, new GenieMobileModule("Game", null, GenieWidget.GAME, id, null))).setup().get();
    }

    private static String tabs(GameDetailsScreen screen) {
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        final StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(pager.getAdapter().getPageTitle(i)).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void gameShowsItsNameAndATabPerPageInOrderThatTheVisitorMayOpen() {
        final GameDetailsScreen game = open(1);
        assertEquals("Stamp hunt", ((TextView) game.findViewById(R.id.header_title)).getText().toString());
        assertEquals("About Welcome", tabs(game));

        // commit() writes synchronously, so the stored visitor id is already visible when the
        // screen is reopened. The reopened screen then shows an extra Rules tab between About and
        // Welcome.
        mApp.getSharedPreferences("visitor", Context.MODE_PRIVATE).edit().putLong("visitor_id", 17).commit();
        assertEquals("About Rules Welcome", tabs(open(1)));
    }

    @Test
    public void unknownGameCloses() {
        assertTrue(open(99).isFinishing());
    }
}
