package com.allerio.android.activities.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: an AppCompat activity with the support action bar.
 */
public abstract class GenieAbcActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every screen needs a theme with a support action bar, as the next line uses it without a
        // check.
        super.onCreate(savedInstanceState);
        // The home (up) control shows on every screen but the dashboard, which hides it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public ActionBar getActionbarCompat() {
        return getSupportActionBar();
    }

    /**
     * Offered each selected menu item first; true when handled.
     */
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The screen's own onMenuItemClick sees the item first; only items it leaves unhandled
        // reach the framework.
        return onMenuItemClick(item) || super.onOptionsItemSelected(item);
    }
}
