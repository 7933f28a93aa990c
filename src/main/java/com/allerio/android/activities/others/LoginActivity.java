/*
 * Logs the visitor in with the typed user name and password. The login call runs on its own thread
 * and returns to the UI thread with 0 for success, or with a string resource id for the message to
 * show. Success sets RESULT_AUTHENTICATED, sends a local broadcast, posts a LoginLogoutEvent and
 * finishes. Cancel and back always take one path, which sets RESULT_CANCELLED and sends its own
 * broadcast.
 */
package com.allerio.android.activities.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.eventbus.events.LoginLogoutEvent;
import com.allerio.android.utils.Log;
import com.ixnelio.android.security.VisitorLoginManager;

import de.greenrobot.event.EventBus;

import java.io.IOException;

/**
 * Logs the visitor in with user name and password. Success gives RESULT_AUTHENTICATED, cancel or
 * back RESULT_CANCELLED, each with its local broadcast.
 */
public class LoginActivity extends GenieBaseActivity {

    /**
     * Request code for starting this screen and result codes that
     * GenieBaseActivity.onActivityResult checks; these are distinct from the platform's RESULT_OK
     * and RESULT_CANCELED.
     */
    public static final int REQUEST_LOGIN = 6000;
    public static final int RESULT_AUTHENTICATED = 6001;
    public static final int RESULT_CANCELLED = 6002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionbarCommon().setTitle(R.string.login_title);
    }

    public void onLoginClick(View view) {
        final String username = ((EditText) findViewById(R.id.login_username)).getText().toString();
        final String password = ((EditText) findViewById(R.id.login_password)).getText().toString();
        // The button stays disabled while the request runs, so a second tap cannot start another
        // login; it is enabled again only after a failure.
        findViewById(R.id.login_button).setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error;
                try {
                    // 0 means success; a false answer from login gives the login_failed message.
                    error = VisitorLoginManager.instance().login(username, password) ? 0 : R.string.login_failed;
                } catch (IOException e) {
                    Log.err("^ LOGIN: server unreachable", e);
                    // A server that cannot be reached shows the network-required message rather
                    // than the wrong-credentials one.
                    error = R.string.network_required;
                }
                final int message = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoginResult(message);
                    }
                });
            }
        }, "Login").start();
    }

    private void onLoginResult(int error) {
        if (error == 0) {
            setResult(RESULT_AUTHENTICATED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOGIN_RESULT_AUTHENTICATED_MSG"));
            // Posted on the graph's bus, which is the default EventBus.
            getProvider(EventBus.class).post(new LoginLogoutEvent());
            finish();
        } else {
            final TextView errorView = (TextView) findViewById(R.id.login_error);
            // error holds a string resource id here, never 0.
            errorView.setText(error);
            errorView.setVisibility(View.VISIBLE);
            findViewById(R.id.login_button).setEnabled(true);
        }
    }

    public void onCancelClick(View view) {
        // Cancel goes through onBackPressed, so both paths give the same result and broadcast.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back never just closes the screen: it always sets RESULT_CANCELLED and sends the cancel
        // broadcast before finishing.
        setResult(RESULT_CANCELLED);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("LOGIN_RESULT_CANCELLED_MSG"));
        finish();
    }
}
