/*
 * Stand-in for the easycursor library (uk.co.alt236), which no registry here serves: only the
 * members this app calls, over Android's SQLiteQueryBuilder.
 */
package uk.co.alt236.easycursor.sqlcursor.querybuilders;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import uk.co.alt236.easycursor.EasyCursor;

public class EasyCompatSqlModelBuilder {

    private final SQLiteQueryBuilder mBuilder = new SQLiteQueryBuilder();
    private String[] mProjection;
    private String mWhere;
    private String[] mWhereArgs;
    private String mGroupBy;
    private String mHaving;
    private String mOrderBy;

    public void setTables(String tables) {
        mBuilder.setTables(tables);
    }

    public void setDistinct(boolean distinct) {
        mBuilder.setDistinct(distinct);
    }

    public void setQueryParams(String[] projection, String where, String[] whereArgs, String groupBy, String having, String orderBy) {
        mProjection = projection;
        mWhere = where;
        mWhereArgs = whereArgs;
        mGroupBy = groupBy;
        mHaving = having;
        mOrderBy = orderBy;
    }

    public Model build() {
        return new Model();
    }

    /**
     * The query as built, ready to run.
     */
    public class Model {

        public EasyCursor execute(SQLiteDatabase db) {
            return new EasyCursor(mBuilder.query(db, mProjection, mWhere, mWhereArgs, mGroupBy, mHaving, mOrderBy));
        }
    }
}
