package com.ixnelio.android.db.access;

import android.content.Context;

/**
 * The stores of what the visitor does in the event's features.
 */
public class UserDataManager {

    private final Context mContext;
    private final GenieConnectDatabase mDb;

    public UserDataManager(Context context, GenieConnectDatabase db) {
        mContext = context;
        mDb = db;
    }

    /**
     * Each call gives a new GameStore over the same database.
     */
    public GameStore getGameStore() {
        return new GameStore(mContext, mDb);
    }
}
