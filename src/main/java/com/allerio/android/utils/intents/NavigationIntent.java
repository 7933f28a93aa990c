package com.allerio.android.utils.intents;

import android.content.Intent;

/**
 * An intent for a screen of the app.
 */
public class NavigationIntent {

    private final Intent mIntent;

    /**
     * The intent is kept as given, and getIntent returns that same object.
     */
    public NavigationIntent(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
