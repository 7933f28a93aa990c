package com.ixnelio.android.repository;

import android.database.Cursor;

import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.security.VisitorLoginManager;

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
     * True when the visitor may see the page: it is not secure, or the visitor is logged in.
     */
    public boolean hasPermissionToViewAndOpen(long infopageId) {
        return !isSecure(infopageId) || VisitorLoginManager.instance().isVisitorAuthenticated();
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
