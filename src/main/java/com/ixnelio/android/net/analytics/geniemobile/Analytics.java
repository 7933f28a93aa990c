/*
 * Stand-in for the reports to the analytics service, which is not rebuilt here: each event is
 * only logged.
 */
package com.ixnelio.android.net.analytics.geniemobile;

import android.content.Context;

import com.allerio.android.utils.Log;

public final class Analytics {

    private Analytics() {}

    /**
     * Each call only writes one info line to the log.
     */
    public static void notifySurveyOpened(Context context, String entity, long id) {
        Log.info("^ ANALYTICS: survey opened " + entity + " " + id);
    }

    public static void notifyFeedbackSent(Context context, String entity, long id) {
        Log.info("^ ANALYTICS: feedback sent " + entity + " " + id);
    }
}
