/*
 * Answers yes or no questions about what links to an exhibitor. Every check runs a LIMIT 1
 * existence query through one private helper that binds the exhibitor id and closes the cursor in
 * finally, so only whether a row exists matters, never how many.
 */
package com.ixnelio.android.repository;

import android.database.Cursor;

import com.ixnelio.android.db.DbHelper;
import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import javax.inject.Inject;

/**
 * What the database relates to an exhibitor.
 */
public class ExhibitorRepository {

    private final GenieConnectDatabase mDb;

    @Inject
    public ExhibitorRepository(GenieConnectDatabase db) {
        mDb = db;
    }

    public boolean exhibitorHasLocations(long exhibitorId) {
        return exists("SELECT 1 FROM exhibitors_locations WHERE exhibitors_id=? LIMIT 1", exhibitorId);
    }

    public boolean hasRelatedSessions(long exhibitorId) {
        return exists("SELECT 1 FROM sessions_exhibitors WHERE exhibitors=? LIMIT 1", exhibitorId);
    }

    /**
     * True when a row of the entity's table names the exhibitor.
     */
    public boolean hasRelatedEntities(long exhibitorId, GenieEntity entity) {
        // The entity's name is the table queried, so that table needs an exhibitor column or the
        // query fails.
        return exists("SELECT 1 FROM " + entity.getEntityName() + " WHERE exhibitor=? LIMIT 1", exhibitorId);
    }

    public boolean hasRelatedDownloadables(long exhibitorId) {
        return exists("SELECT 1 FROM exhibitors_downloadables WHERE exhibitors_id=? LIMIT 1", exhibitorId);
    }

    private boolean exists(String sql, long id) {
        // SQLite bind arguments are strings, so the id goes in as its decimal text, such as 42 as
        // "42".
        final Cursor cursor = mDb.getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(id) });
        try {
            return DbHelper.has(cursor);
        } finally {
            DbHelper.close(cursor);
        }
    }
}
