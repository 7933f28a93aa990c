/*
 * Robolectric tests of the login screen against a local event data server. They record both
 * signals the screen sends on completion: local broadcasts with the result action, and
 * LoginLogoutEvent posts on the default EventBus. setUp registers the receiver and the bus
 * subscriber before building the activity, so nothing sent during a login is missed. tearDown
 * unregisters the subscriber so the shared bus stops holding the test instance.
 */
package com.allerio.android.activities.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.TestHost;
import com.allerio.android.eventbus.events.LoginLogoutEvent;
import com.ixnelio.android.security.VisitorLoginManager;

import de.greenrobot.event.EventBus;
import eventserver.EventDataServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<String> mBroadcasts = new ArrayList<String>();
    private EventDataServer mServer;
    private LoginActivity mActivity;
    private int mEvents;

    @Before
    public void setUp() throws Exception {
        mServer = TestHost.startServer();
        // Only the authenticated and cancelled result actions are collected, each appended to
        // mBroadcasts in arrival order.
        final IntentFilter filter = new IntentFilter("LOGIN_RESULT_AUTHENTICATED_MSG");
        filter.addAction("LOGIN_RESULT_CANCELLED_MSG");
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBroadcasts.add(intent.getAction());
            }
        }, filter);
        EventBus.getDefault().register(this);
        mActivity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        mServer.stop();
    }

    /**
     * EventBus finds this public onEvent method by its name. It counts each login or logout event.
     */
    public void onEvent(LoginLogoutEvent event) {
        mEvents++;
    }

    /**
     * Fills both fields and presses the login button. Callers then poll for the outcome with
     * TestHost.waitFor instead of asserting at once.
     */
    private void logIn(String username, String password) {
        ((EditText) mActivity.findViewById(R.id.login_username)).setText(username);
        ((EditText) mActivity.findViewById(R.id.login_password)).setText(password);
        mActivity.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void goodCredentialsAuthenticate() throws Exception {
        // These credentials authenticate as visitor 17 against the test server. The result is one
        // broadcast, one bus event and a stored visitor id.
        logIn("ana", "expo2026");
        assertTrue(TestHost.waitFor(() -> mActivity.isFinishing()));
        assertEquals(LoginActivity.RESULT_AUTHENTICATED, shadowOf(mActivity).getResultCode());
        assertEquals("[LOGIN_RESULT_AUTHENTICATED_MSG]", mBroadcasts.toString());
        assertEquals(1, mEvents);
        assertEquals(17, VisitorLoginManager.instance().getVisitorId());
    }

    @Test
    public void wrongCredentialsShowAnErrorAndStay() throws Exception {
        // A wrong password shows the login_failed text and leaves the screen open with no
        // authenticated visitor.
        logIn("ana", "guess");
        final TextView error = (TextView) mActivity.findViewById(R.id.login_error);
        assertTrue(TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE));
        assertEquals(mActivity.getString(R.string.login_failed), error.getText().toString());
        assertFalse(mActivity.isFinishing());
        assertFalse(VisitorLoginManager.instance().isVisitorAuthenticated());
    }

    @Test
    public void cancelGivesCancelledResult() {
        mActivity.findViewById(R.id.login_cancel).performClick();
        // The main looper is idled so the posted cancel broadcast has been delivered before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mActivity.isFinishing());
        assertEquals(LoginActivity.RESULT_CANCELLED, shadowOf(mActivity).getResultCode());
        assertEquals("[LOGIN_RESULT_CANCELLED_MSG]", mBroadcasts.toString());
    }
}
