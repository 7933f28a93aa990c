package com.allerio.android.utils.genieintent;

import android.app.Activity;
import android.content.Intent;

import com.allerio.android.utils.intents.Navigation;

public final class GenieIntentUtils {

    private GenieIntentUtils() {}

    /**
     * True for a "genie://" link that names a screen of the app and a numeric id.
     */
    public static boolean isThisValidGenieIntentUrl(String url) {
        if (url == null || !url.startsWith(GenieIntent.SCHEME + "://")) {
            return false;
        }
        try {
            // fromUrl throws IllegalArgumentException for an unknown widget or a non-numeric id
            // (NumberFormatException is one). It throws NullPointerException for a link without a
            // host.
            GenieIntent.fromUrl(url);
            return true;
        } catch (IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Opens the resolved screen, if any, and closes the activity when asked.
     */
    public static void processIntentResult(Activity activity, Intent result, boolean finishActivity) {
        if (result != null) {
            Navigation.startActivityCarefully(activity, result);
        }
        // The activity finishes even when nothing was opened.
        if (finishActivity) {
            activity.finish();
        }
    }
}
