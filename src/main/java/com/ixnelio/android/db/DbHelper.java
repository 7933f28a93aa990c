/*
 * Wraps cursor and transaction calls with null and state checks, so callers can use them in
 * finally blocks without guarding.
 */
package com.ixnelio.android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DbHelper {

    private DbHelper() {}

    /**
     * True when the cursor holds at least one row.
     */
    public static boolean has(Cursor cursor) {
        // A null or closed cursor counts as having no rows.
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
    }

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void endTransaction(SQLiteDatabase db) {
        // Ends the transaction only while one is open, so it is safe to call unconditionally from
        // a finally block.
        if (db != null && db.inTransaction()) {
            db.endTransaction();
        }
    }
}
