package com.ixnelio.android.repository;

import android.database.Cursor;

import com.ixnelio.android.db.access.GenieConnectDatabase;

import javax.inject.Inject;

/**
 * Who may open an info page.
 */
public class InfoPageRepository {

    private final GenieConnectDatabase mDb;

    @Inject
    public InfoPageRepository(GenieConnectDatabase db) {
        mDb = db;
    }

    /**
     * True for a page with a permission group: only a logged-in visitor sees it.
     */
    public boolean isSecure(long infopageId) {
        final Cursor cursor = mDb.getReadableDatabase().rawQuery("SELECT permissionGroup FROM infopages WHERE id=?",
                new String[] { String.valueOf(infopageId) });
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }
}
