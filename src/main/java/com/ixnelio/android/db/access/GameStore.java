/*
 * Queries the games table by id and returns an EasyCursor over the selected columns.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

/**
 * The event's games.
 */
public final class GameStore extends BaseDb {

    /**
     * _id duplicates id so that the cursor can back a CursorAdapter.
     */
    private static final String[] SQL_SELECT_DEFAULT = { "id AS _id", "id", "name", "image" };

    public GameStore(Context context, GenieConnectDatabase db) {
        super(context, db);
    }

    public EasyCursor getGame(long id) {
        final EasyCompatSqlModelBuilder sqlBuilder = new EasyCompatSqlModelBuilder();
        sqlBuilder.setTables("games");
        // The id is bound as a parameter. A game that does not exist gives an empty cursor, not
        // null.
        sqlBuilder.setQueryParams(SQL_SELECT_DEFAULT, "id=?", new String[] { String.valueOf(id) }, null, null, null);
        return sqlBuilder.build().execute(getReadableDatabase());
    }
}
