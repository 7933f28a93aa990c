package com.ixnelio.android.repository;

import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.security.VisitorLoginManager;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import javax.inject.Inject;

import uk.co.alt236.easycursor.EasyCursor;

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
        // Short-circuits, so the login state is read only for secure pages.
        return !isSecure(infopageId) || VisitorLoginManager.instance().isVisitorAuthenticated();
    }

    /**
     * True for a page with a permission group: only a logged-in visitor sees it.
     */
    public boolean isSecure(long infopageId) {
        final EasyCursor page = mDb.getEntityRow(GenieEntity.INFOPAGE.getEntityName(), infopageId);
        try {
            // Any positive permission group makes the page secure.
            return page.optLong("permissionGroup") > 0;
        } finally {
            page.close();
        }
    }
}
