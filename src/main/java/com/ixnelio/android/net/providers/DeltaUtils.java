package com.ixnelio.android.net.providers;

import android.content.Context;

public final class DeltaUtils {

    private DeltaUtils() {}

    /**
     * The folder that the event's delta files are downloaded into, ending in "/".
     */
    public static String getFullDeltasDirectory(Context context, Long namespace) {
        // One folder per namespace keeps each event's deltas apart. A null namespace gives
        // "deltas/null/".
        return context.getFilesDir().getAbsolutePath() + "/deltas/" + namespace + "/";
    }
}
