/*
 * Builds an email from a session's feedback form. The "session_title" extra heads both the screen
 * and the subject, and the rating and comment make up the body. The send button hands the message
 * to a mail app addressed from the event config. Feedback is reported to analytics and the screen
 * is closed only if that app starts.
 */
package com.allerio.android.activities.sessions;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.allerio.android.R;
import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.utils.intents.Navigation;
import com.ixnelio.android.net.analytics.geniemobile.Analytics;

/**
 * The built-in feedback form of a session: a rating and a comment, sent by email to the event's
 * feedback address.
 */
public class SessionFeedbackActivity extends GenieBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_feedback);
        ((TextView) findViewById(R.id.feedback_title)).setText(getIntent().getStringExtra("session_title"));
    }

    public void onSendClick(View view) {
        final String title = getIntent().getStringExtra("session_title");
        // The cast to int drops any fraction, so a rating of 3.5 reads "3/5".
        final String body = getString(R.string.feedback_rating) + ": " + (int) ((RatingBar) findViewById(R.id.feedback_rating)).getRating()
                + "/5\n\n" + ((EditText) findViewById(R.id.feedback_comment)).getText();
        final Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getConfig().getFeedbackEmail()))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title) + ": " + title).putExtra(Intent.EXTRA_TEXT, body);
        // If startActivityCarefully returns false, the form stays open with what was typed.
        if (Navigation.startActivityCarefully(this, email)) {
            // entity_id falls back to 0 when the extra is missing.
            Analytics.notifyFeedbackSent(this, "sessions", getIntent().getLongExtra("entity_id", 0));
            finish();
        }
    }
}
