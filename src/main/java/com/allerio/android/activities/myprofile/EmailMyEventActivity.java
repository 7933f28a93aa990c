/*
 * Builds an email from the My Event modules passed in CONFIG_EXTRA. The subject is the My Event
 * title, " - " and the event name; the body repeats the subject, then a blank line, then one "-
 * label" line per module. The email goes to a chooser and the activity finishes at once, so it
 * never stays on screen.
 */
package com.allerio.android.activities.myprofile;

import android.content.Intent;
import android.os.Bundle;

import com.allerio.android.activities.base.GenieBaseActivity;
import com.allerio.android.activities.infopages.NavigationListActivity;
import com.ixnelio.android.db.config.GenieMobileModule;

import java.util.ArrayList;

/**
 * Hands an email listing the My Event items (the extras of the My Event screen) to the device's
 * mail app, then closes.
 */
public class EmailMyEventActivity extends GenieBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<GenieMobileModule> modules = getIntent().getParcelableArrayListExtra(NavigationListActivity.CONFIG_EXTRA);
        final String subject = getWidgetConfig().getMyEvent().getTitle() + " - " + getConfig().getEventName();
        // A title "My Event", an event "Expo" and modules A and B give "My Event - Expo\n\n- A\n-
        // B\n".
        final StringBuilder text = new StringBuilder(subject).append("\n\n");
        for (GenieMobileModule module : modules) {
            text.append("- ").append(module.getLabel()).append('\n');
        }
        // The message/rfc822 type limits the chooser to apps that take email.
        final Intent email = new Intent(Intent.ACTION_SEND).setType("message/rfc822").putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        startActivityCarefully(Intent.createChooser(email, subject));
        finish();
    }
}
