/*
 * Stand-in for the easycursor library (uk.co.alt236), which no registry here serves: only the
 * members this app calls, over a plain Android cursor.
 */
package uk.co.alt236.easycursor;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * A query result that stands on its first row, with reads by column name.
 */
public class EasyCursor extends CursorWrapper {

    public EasyCursor(Cursor cursor) {
        super(cursor);
        cursor.moveToFirst();
    }

    public String getString(String columnName) {
        return getString(getColumnIndexOrThrow(columnName));
    }

    public boolean getBoolean(String columnName) {
        return getInt(getColumnIndexOrThrow(columnName)) != 0;
    }

    /**
     * The column's text, or "" when the column, the row or the value is missing.
     */
    public String optString(String columnName) {
        final int index = getColumnIndex(columnName);
        if (index < 0 || isBeforeFirst() || isAfterLast() || isNull(index)) {
            return "";
        }
        return getString(index);
    }

    /**
     * The column's number, or 0 when the column, the row or the value is missing.
     */
    public long optLong(String columnName) {
        final int index = getColumnIndex(columnName);
        if (index < 0 || isBeforeFirst() || isAfterLast() || isNull(index)) {
            return 0;
        }
        return getLong(index);
    }
}
