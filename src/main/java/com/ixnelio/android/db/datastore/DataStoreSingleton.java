/*
 * Keeps one process-wide holder of the app database and the parsed config. getInstance creates it
 * lazily and replaces it when called with a different application context; the database and config
 * are then built on first request and reused, all under the instance's lock, and
 * isMultiEventActive reads through the cached config.
 */
package com.ixnelio.android.db.datastore;

import android.content.Context;

import com.ixnelio.android.db.access.GenieConnectDatabase;
import com.ixnelio.android.db.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Holds the app's database and its config, read once from config.json in the assets.
 */
public final class DataStoreSingleton {

    private static final String CONFIG_ASSET = "config.json";
    private static DataStoreSingleton sInstance;

    private final Context mContext;
    private GenieConnectDatabase mDb;
    private AppConfig mConfig;

    private DataStoreSingleton(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DataStoreSingleton getInstance(Context context) {
        // Application contexts are compared by identity, so a different one gets a fresh holder
        // with no database or config yet.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DataStoreSingleton(context);
        }
        return sInstance;
    }

    public synchronized GenieConnectDatabase getDB() {
        if (mDb == null) {
            mDb = new GenieConnectDatabase(mContext);
        }
        return mDb;
    }

    /**
     * The config, read from the assets on first use or when reload is set.
     */
    public synchronized AppConfig getConfig(Context context, boolean reload) {
        if (mConfig == null || reload) {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            try (InputStream in = context.getAssets().open(CONFIG_ASSET); Scanner scanner = new Scanner(in, "UTF-8")) {
                mConfig = new AppConfig(new JSONObject(scanner.useDelimiter("\\A").next()));
            } catch (IOException | JSONException e) {
                // The error is wrapped in an unchecked exception; when reload was set, mConfig
                // keeps its earlier value because the assignment never ran.
                throw new IllegalStateException("Cannot read " + CONFIG_ASSET, e);
            }
        }
        return mConfig;
    }

    public boolean isMultiEventActive() {
        return getConfig(mContext, false).isMultiEvent();
    }
}
