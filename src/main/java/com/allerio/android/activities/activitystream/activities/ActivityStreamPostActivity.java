/*
 * Lets the visitor write a post and sends it as JSON holding their visitor id and the text. The
 * send runs on its own thread, and the outcome comes back to the UI thread: on success the screen
 * finishes with RESULT_OK; on failure it shows the network-required toast and keeps the typed text
 * so the visitor can try again.
 */
package com.allerio.android.activities.activitystream.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import org.json.JSONObject;

/**
 * Posts to the activity stream as the logged-in visitor; RESULT_OK once posted.
 */
public class ActivityStreamPostActivity extends GenieBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_post);
    }

    public void onPostClick(View view) {
        final String text = ((EditText) findViewById(R.id.post_text)).getText().toString().trim();
        // The text is trimmed first, so an empty or whitespace-only entry sends nothing and shows
        // no message.
        if (text.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean posted;
                try {
                    // The answer is not read; success depends only on whether request throws.
                    getProvider(CommonNetworkPersister.class).request("posts",
                            new JSONObject().put("visitorId", VisitorLoginManager.instance().getVisitorId()).put("text", text).toString());
                    posted = true;
                } catch (Exception e) {
                    posted = false;
                }
                // Copied into a final local so the UI runnable can read it.
                final boolean ok = posted;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            UserNotificationManager.showToastNetworkRequired(ActivityStreamPostActivity.this);
                        }
                    }
                });
            }
        }, "Post").start();
    }
}
