package com.allerio.android.activities.base;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: an AppCompat activity with the support action bar.
 */
public abstract class GenieAbcActivity extends AppCompatActivity {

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
        return onMenuItemClick(item) || super.onOptionsItemSelected(item);
    }
}
