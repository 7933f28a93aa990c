/*
 * Holds static helpers for the screens. Here it gives the data store singleton of a context, which
 * GenieBaseActivity.getDataStore goes through.
 */
package com.allerio.android.activities.base;

import android.content.Context;

import com.ixnelio.android.db.datastore.DataStoreSingleton;

public final class GenieActivityStaticMethods {

    /**
     * Private, so no instance can be made.
     */
    private GenieActivityStaticMethods() {}

    public static DataStoreSingleton getDataStore(Context context) {
        return DataStoreSingleton.getInstance(context);
    }
}
