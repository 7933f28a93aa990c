/*
 * Opens the app's SQLite database through SQLiteOpenHelper. When the database is first created, it
 * builds the schema by running each statement of the bundled schema.sql asset. Its accessors
 * return a new table reader on each call, and every reader shares this helper. getEntityRow reads
 * one row of any entity's table by id.
 */
package com.ixnelio.android.db.access;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnelio.common.utils.StreamUtils;

import uk.co.alt236.easycursor.EasyCursor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's SQLite database; its schema is the SQL file in the assets.
 */
public class GenieConnectDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "genieconnect.db";
    private static final int DATABASE_VERSION = 1;
    private static final String SCHEMA_ASSET = "schema.sql";

    private final Context mContext;

    public GenieConnectDatabase(Context context) {
        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet. With
        // version 1 and nothing in onUpgrade, an existing file keeps its schema.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // execSQL runs a single statement, so the script is split at each semicolon. Blank pieces,
        // such as the one after the last semicolon, are skipped.
        for (String statement : readSchema().split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version so far
    }

    public DbInfopages getInfopages() {
        return new DbInfopages(mContext, this);
    }

    /**
     * The row of the entity's table with the id; the table name comes from GenieEntity.
     */
    public EasyCursor getEntityRow(String entity, long id) {
        // A table name cannot be a bound parameter, so the entity name is put into the SQL text,
        // while the id is bound. An unknown id gives an empty cursor.
        return new EasyCursor(getReadableDatabase().rawQuery("SELECT * FROM " + entity + " WHERE id=?", new String[] { String.valueOf(id) }));
    }

    public UserDataManager getUdm() {
        return new UserDataManager(mContext, this);
    }

    public DbDownloadables getDownloadablesDb() {
        return new DbDownloadables(mContext, this);
    }

    private String readSchema() {
        InputStream in = null;
        try {
            in = mContext.getAssets().open(SCHEMA_ASSET);
            // Reads the whole asset in chunks of 4096 bytes before decoding it as UTF-8.
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Turns the checked IOException into an unchecked one, so onCreate fails and the
            // database is not left half built.
            throw new IllegalStateException("Cannot read " + SCHEMA_ASSET, e);
        } finally {
            StreamUtils.close(in);
        }
    }
}
