package com.allerio.android.activities.activitystream;

/**
 * The screen that holds the activity stream's lists.
 */
public interface ActivityStreamHost {

    /** Shows the posts that the live sync stored, for when the server cannot be reached. */
    void switchToOffline();

    /**
     * Undoes switchToOffline, so the lists show the server's posts again.
     */
    void switchToOnline();

    void openActivityStreamDetailsActivity(long id);
}
