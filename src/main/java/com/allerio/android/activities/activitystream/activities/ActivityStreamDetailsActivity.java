/*
 * Shows one activity stream post and lets the visitor favourite it, or delete it when it is their
 * own. Every request goes through call, which runs the persister's request on a new thread and
 * then returns to the UI thread. With no result extra, the answer fills the post views. With a
 * result extra, the screen finishes and returns that extra together with the post id. Any failure,
 * whether in the network call or in parsing the JSON, shows the network-required toast and leaves
 * the screen as it is.
 */
package com.allerio.android.activities.activitystream.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.managers.UserNotificationManager;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import org.json.JSONObject;

/**
 * One post of the activity stream ("DETAIL_ID_EXTRA"): favourite it, or delete it when it is the
 * visitor's own; either returns RESULT_OK with what was done.
 */
public class ActivityStreamDetailsActivity extends GenieBaseActivity {

    /**
     * Id of the shown post, from DETAIL_ID_EXTRA; it is 0 when the extra is missing, and that 0 is
     * still used in every request path.
     */
    private long mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_details);
        mId = getIntent().getLongExtra("DETAIL_ID_EXTRA", 0);
        // Passing no result extra makes this first answer fill the views rather than end the
        // screen.
        call("posts/" + mId + "?visitor=" + VisitorLoginManager.instance().getVisitorId(), null, null);
    }

    public void onFavouriteClick(View view) {
        call("posts/" + mId + "/favourite", visitor(), ActivitystreamActivity.ACTIVITYSTREAM_POST_FAVOURITED);
    }

    public void onDeleteClick(View view) {
        call("posts/" + mId + "/delete", visitor(), ActivitystreamActivity.ACTIVITYSTREAM_POST_DELETED);
    }

    /**
     * Builds the JSON body by concatenation with the visitor id left unquoted as a number, so
     * visitor 42 gives {"visitorId": 42}.
     */
    private static String visitor() {
        return "{\"visitorId\": " + VisitorLoginManager.instance().getVisitorId() + "}";
    }

    /**
     * Sends the request off the main thread; shows the post it answers, or ends with the result.
     */
    private void call(final String path, final String body, final String resultExtra) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // Any exception, thrown either by the request or by parsing its text as a JSON
                    // object, leaves answer null and so leads to the toast.
                    answer = new JSONObject(getProvider(CommonNetworkPersister.class).request(path, body));
                } catch (Exception e) {
                    answer = null;
                }
                final JSONObject post = answer;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (post == null) {
                            UserNotificationManager.showToastNetworkRequired(ActivityStreamDetailsActivity.this);
                        } else if (resultExtra != null) {
                            // The caller gets the extra named by resultExtra set to true plus the
                            // post id, so it can tell which post changed and how.
                            setResult(RESULT_OK, new Intent().putExtra(resultExtra, true).putExtra(ActivitystreamActivity.ACTIVITYSTREAM_POST_ID, mId));
                            finish();
                        } else {
                            ((TextView) findViewById(R.id.post_author)).setText(post.optString("author"));
                            ((TextView) findViewById(R.id.post_text)).setText(post.optString("text"));
                            // Delete shows only when the post's visitorId equals the logged-in
                            // visitor's id; a post without visitorId gives 0 from optLong, which
                            // hides the button unless the visitor id is also 0.
                            findViewById(R.id.post_delete).setVisibility(
                                    post.optLong("visitorId") == VisitorLoginManager.instance().getVisitorId() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
            }
        }, "PostDetails").start();
    }
}
