package com.ixnelio.android.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.allerio.android.AlleRioApplication;
import com.ixnelio.common.net.providers.CommonNetworkPersister;

import java.io.IOException;

/**
 * The visitor's login with the event data server; the visitor id is kept in the preferences.
 */
public final class VisitorLoginManager {

    private static final VisitorLoginManager INSTANCE = new VisitorLoginManager();
    private static final String PREFERENCES = "visitor";
    private static final String KEY_VISITOR_ID = "visitor_id";

    private VisitorLoginManager() {}

    public static VisitorLoginManager instance() {
        return INSTANCE;
    }

    private static SharedPreferences preferences() {
        // Looked up on each call through the application context, so no activity is held.
        return AlleRioApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static CommonNetworkPersister persister() {
        return AlleRioApplication.getObjectGraph().get(CommonNetworkPersister.class);
    }

    public boolean isVisitorAuthenticated() {
        // The default of 0 means logged out, so a logged-in visitor's id must be positive.
        return getVisitorId() > 0;
    }

    /**
     * The logged-in visitor's id; 0 when nobody is logged in.
     */
    public long getVisitorId() {
        return preferences().getLong(KEY_VISITOR_ID, 0);
    }

    /**
     * Logs in with the server; false when it refuses the credentials. Not on the main thread.
     */
    public boolean login(String username, String password) throws IOException {
        final Long visitorId = persister().login(username, password);
        if (visitorId == null) {
            return false;
        }
        // commit writes synchronously, so the id is stored before true is returned.
        preferences().edit().putLong(KEY_VISITOR_ID, visitorId).commit();
        return true;
    }

    /**
     * Logs out here, then tells the server. Not on the main thread.
     */
    public void logout() throws IOException {
        // Read first, because the server call still needs the id after it is removed.
        final long visitorId = getVisitorId();
        // Removed before the server call, so the visitor is logged out here even when that call
        // throws.
        preferences().edit().remove(KEY_VISITOR_ID).commit();
        persister().logout(visitorId);
    }
}
