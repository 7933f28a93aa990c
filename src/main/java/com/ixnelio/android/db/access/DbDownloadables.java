/*
 * Reads from the downloadables table through a join with the products table, for the screens that
 * show an exhibitor's files.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

public final class DbDownloadables extends BaseDb {

    /**
     * The id is aliased as _id because Android's CursorAdapter needs that column.
     */
    private static final String[] SQL_SELECT_DEFAULT = { "d.id AS _id", "d.id", "d.name" };

    public DbDownloadables(Context context, GenieConnectDatabase db) {
        super(context, db);
    }

    /**
     * The downloadables attached to the products of the exhibitor, each once.
     */
    public EasyCursor getDownloadablesForExhibitorProducts(long exhibitorId) {
        final EasyCompatSqlModelBuilder sqlBuilder = new EasyCompatSqlModelBuilder();
        // A downloadable linked to several of the exhibitor's products would otherwise appear once
        // for each product.
        sqlBuilder.setDistinct(true);
        sqlBuilder.setTables("products p JOIN products_downloadables pd ON (pd.products_id = p.id) JOIN downloadables d ON (pd.downloadables = d.id)");
        // The exhibitor id is bound as a parameter. The rows are sorted by name without regard to
        // case, through the NOCASE collation that BaseDb appends.
        sqlBuilder.setQueryParams(SQL_SELECT_DEFAULT, "p.exhibitor=?", new String[] { String.valueOf(exhibitorId) }, null, null,
                "d.name" + getStringCollation());
        return sqlBuilder.build().execute(getReadableDatabase());
    }
}
