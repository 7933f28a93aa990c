package com.ixnelio.common.platform.db;

import java.util.Map;

/**
 * The writes the synced entities make.
 */
public interface IDatabase {

    /**
     * Inserts the row, replacing the one with the same key.
     */
    void replace(String table, Map<String, Object> values);

    /**
     * Removes the rows of the table that match the where clause and its arguments.
     */
    int delete(String table, String whereClause, String[] whereArgs);
}
