/*
 * Read-only queries against the infopages table, each building an EasyCompatSqlModelBuilder,
 * setting tables, columns, filter and order, then executing it on the readable database. Cursors
 * are returned open and closing them is left to the caller. Lookups go by numeric id, by game or
 * by trophy, the last two through link tables.
 */
package com.ixnelio.android.db.access;

import android.content.Context;

import com.ixnelio.android.db.access.interfaces.DataAccessGeneric;
import com.ixnelio.common.db.entityfactory.GenieEntity;

import uk.co.alt236.easycursor.EasyCursor;
import uk.co.alt236.easycursor.sqlcursor.querybuilders.EasyCompatSqlModelBuilder;

public final class DbInfopages extends BaseDb implements DataAccessGeneric {

	public DbInfopages(Context context, GenieConnectDatabase db) {
		super(context, db);
	}

	@Override
	public EasyCursor getAll() {
		// Null filter and arguments select every row with no ordering.
		final String sqlWhere = null;
		final String[] sqlWhereArgs = null;

		final EasyCompatSqlModelBuilder sqlBuilder = new EasyCompatSqlModelBuilder();
		sqlBuilder.setTables("infopages");

		sqlBuilder.setQueryParams(SQL_SELECT_DEFAULT, sqlWhere, sqlWhereArgs, null, null, null);

		return sqlBuilder.build().execute(getReadableDatabase());
	}

	@Override
	public EasyCursor getById(final long id) {
		// The id is bound as a string argument rather than pasted into the SQL.
		final String sqlWhere = "id=?";
		final String[] sqlWhereArgs = {String.valueOf(id)};

		final EasyCompatSqlModelBuilder sqlBuilder = new EasyCompatSqlModelBuilder();
		sqlBuilder.setTables("infopages");

		sqlBuilder.setQueryParams(SQL_SELECT_DEFAULT, sqlWhere, sqlWhereArgs, null, null, null);

		return sqlBuilder.build().execute(getReadableDatabase());
	}

	@Override
	public EasyCursor getById(String id) {
		// Infopages are keyed only by numeric id, so a string lookup always throws.
		throw new UnsupportedOperationException("Infopages do not have String keys!");
	}

	/**
	 * The link table is left-joined to infopages, so link rows with no matching page still appear
	 * with null page columns. DISTINCT collapses duplicate links, and rows sort by seqNo, then
	 * name using the collation from getStringCollation.
	 */
	public EasyCursor getInfopagesForGame(long entityId) {
		final String sqlWhere = "games_id=?";
		final String[] sqlWhereArgs = {String.valueOf(entityId)};
		final String sqlOrderBy = "seqNo, name" + getStringCollation();

		final EasyCompatSqlModelBuilder sqlBuilder = new EasyCompatSqlModelBuilder();
		sqlBuilder.setDistinct(true);
		sqlBuilder.setTables("games_secondaryinfopages gi LEFT OUTER JOIN infopages i  ON (gi.secondaryinfopages= i.id)");

		sqlBuilder.setQueryParams(SQL_SELECT_DEFAULT_GAMIFICATION, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);

		return sqlBuilder.build().execute(getReadableDatabase());
	}

	/**
	 * Same query as the game version, but through the trophy link table and its trophies_id
	 * column.
	 */
	public EasyCursor getInfopagesForTrophy(long entityId) {
		final String sqlWhere = "trophies_id=?";
		final String[] sqlWhereArgs = {String.valueOf(entityId)};
		final String sqlOrderBy = "seqNo, name" + getStringCollation();

		final EasyCompatSqlModelBuilder sqlBuilder = new EasyCompatSqlModelBuilder();
		sqlBuilder.setDistinct(true);
		sqlBuilder.setTables("trophies_secondaryinfopages gi LEFT OUTER JOIN infopages i  ON (gi.secondaryinfopages= i.id)");

		sqlBuilder.setQueryParams(SQL_SELECT_DEFAULT_GAMIFICATION, sqlWhere, sqlWhereArgs, null, null, sqlOrderBy);

		return sqlBuilder.build().execute(getReadableDatabase());
	}

	@Override
	public GenieEntity getPrimaryEntity() {
		return GenieEntity.INFOPAGE;
	}

	/**
	 * The id is exposed both as _id, the column Android cursor adapters look for, and under its
	 * own name.
	 */
	private static final String[] SQL_SELECT_DEFAULT = {
		"id AS _id", "id", 
		"name", "html", "type", "url",
		"openNativeAppSchema", "nativeAppSchemaUri", "sponsorCampaign"};
	
	/**
	 * Adds seqNo and drops sponsorCampaign compared with the default column set.
	 */
	private static final String[] SQL_SELECT_DEFAULT_GAMIFICATION = {
		"id AS _id", "id", 
		"name", "url",
		"html", "type",
		"openNativeAppSchema", "nativeAppSchemaUri", "seqNo"
	};
}
