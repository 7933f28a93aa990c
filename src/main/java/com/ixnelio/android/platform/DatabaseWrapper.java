/*
 * Adapts the common layer's untyped row maps to SQLite. replace converts each value to a
 * ContentValues type and writes with insert-or-replace semantics, while delete passes straight
 * through and returns the number of rows removed.
 */
package com.ixnelio.android.platform;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.ixnelio.common.platform.db.IDatabase;

import java.util.Map;

/**
 * The SQLite database behind the common layer's writes.
 */
public class DatabaseWrapper implements IDatabase {

    private final SQLiteDatabase mDb;

    public DatabaseWrapper(SQLiteDatabase db) {
        mDb = db;
    }

    @Override
    public void replace(String table, Map<String, Object> values) {
        final ContentValues row = new ContentValues();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            final Object value = entry.getValue();
            if (value == null) {
                row.putNull(entry.getKey());
            } else if (value instanceof Boolean) {
                row.put(entry.getKey(), (Boolean) value);
            } else if (value instanceof Number) {
                row.put(entry.getKey(), ((Number) value).longValue());
            } else {
                row.put(entry.getKey(), value.toString());
            }
        }
        // replaceOrThrow throws SQLException on failure rather than returning -1, so a bad row
        // stops the caller.
        mDb.replaceOrThrow(table, null, row);
    }

    @Override
    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDb.delete(table, whereClause, whereArgs);
    }
}
