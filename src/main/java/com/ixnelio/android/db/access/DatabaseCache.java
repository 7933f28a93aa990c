package com.ixnelio.android.db.access;

import uk.co.alt236.easycursor.EasyCursor;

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
        // A name is read at most once per id and then kept for the life of the cache.
        if (!mInfoPageNames.containsKey(id)) {
            final EasyCursor page = mDb.getInfopages().getById(id);
            try {
                mInfoPageNames.put(id, page.optString("name"));
            } finally {
                // The cursor is closed even when reading the name throws.
                page.close();
            }
        }
        final String name = mInfoPageNames.get(id);
        // An empty stored name gives the fallback.
        return name.isEmpty() ? fallback : name;
    }
}
