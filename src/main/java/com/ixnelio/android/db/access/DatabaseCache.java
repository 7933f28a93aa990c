package com.ixnelio.android.db.access;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Names read once from the database and kept.
 */
public class DatabaseCache {

    private final GenieConnectDatabase mDb;
    private final Map<Long, String> mInfoPageNames = new HashMap<Long, String>();

    public DatabaseCache(GenieConnectDatabase db) {
        mDb = db;
    }

    /**
     * The info page's name, or the fallback when there is no such page.
     */
    public String getInfoPageName(long id, String fallback) {
        if (!mInfoPageNames.containsKey(id)) {
            final Cursor cursor = mDb.getReadableDatabase().rawQuery("SELECT name FROM infopages WHERE id=?", new String[] { String.valueOf(id) });
            try {
                mInfoPageNames.put(id, cursor.moveToFirst() ? cursor.getString(0) : null);
            } finally {
                cursor.close();
            }
        }
        final String name = mInfoPageNames.get(id);
        return name == null ? fallback : name;
    }
}
