package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the table readers.
 */
public abstract class BaseDb {

    private final GenieConnectDatabase mDb;

    /**
     * The context is not kept.
     */
    public BaseDb(Context context, GenieConnectDatabase db) {
        mDb = db;
    }

    public SQLiteDatabase getReadableDatabase() {
        return mDb.getReadableDatabase();
    }

    /**
     * Appended to an ORDER BY term on a text column.
     */
    public String getStringCollation() {
        // NOCASE folds only ASCII letters. The leading space lets it follow a column name
        // directly.
        return " COLLATE NOCASE";
    }
}
