/*
 * Wraps the parsed config.json and reads each setting on demand with the JSON opt getters, so a
 * missing key gives the getter's default. The widget config is parsed once when the object is
 * built. The artwork and feature wrappers are made anew on each call. Some getters need a nested
 * object to be present, namely "server", "features" or "nouns".
 */
package com.ixnelio.android.db.config;

import com.ixnelio.android.db.config.misc.Noun;
import com.ixnelio.android.db.config.widgets.WidgetConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's settings, read from config.json in the assets.
 */
public class AppConfig {

    private final JSONObject mJson;
    private final WidgetConfig mWidgets;

    public AppConfig(JSONObject json) {
        mJson = json;
        // A missing "widgets" object reaches WidgetConfig as null.
        mWidgets = new WidgetConfig(json.optJSONObject("widgets"));
    }

    public String getEventName() {
        return mJson.optString("eventName");
    }

    /**
     * The base URL of the event data server.
     */
    public String getServerUrl() {
        // Needs a "server" object in the config; a missing "url" gives an empty string.
        return mJson.optJSONObject("server").optString("url");
    }

    /**
     * The namespace (event) whose data the app shows.
     */
    public Long getNamespace() {
        // optLong returns 0 for a missing namespace, so the boxed result is never null.
        return mJson.optJSONObject("server").optLong("namespace");
    }

    public boolean isProoferAvailable() {
        return mJson.optBoolean("prooferAvailable");
    }

    public boolean isSecureApp() {
        return mJson.optBoolean("secureApp");
    }

    public ArtworkConfig getArtwork() {
        return new ArtworkConfig(mJson.optJSONObject("artwork"));
    }

    public String getFeedbackEmail() {
        return mJson.optString("feedbackEmail");
    }

    public boolean isMultiEvent() {
        return mJson.optBoolean("multiEvent");
    }

    public FeatureConfig getFeatureConfig() {
        return new FeatureConfig(mJson.optJSONObject("features"));
    }

    public WidgetConfig getWidgets() {
        return mWidgets;
    }

    /**
     * True when the event has the entity among its features.
     */
    public boolean isEntityFeatureEnabled(String entityName) {
        // Needs a "features" object. When it has no "entities" array, the loop does not run and
        // the result is false.
        final JSONArray entities = mJson.optJSONObject("features").optJSONArray("entities");
        for (int i = 0; entities != null && i < entities.length(); i++) {
            // The match is exact and case-sensitive against each string entry.
            if (entityName.equals(entities.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public String getNoun(Noun.NounKey key, Noun.NounType type) {
        // The keys are the enum constants' names in lower case. A missing key gives an empty
        // string, and a missing type also gives one, through optString.
        final JSONObject noun = mJson.optJSONObject("nouns").optJSONObject(key.name().toLowerCase());
        return noun == null ? "" : noun.optString(type.name().toLowerCase());
    }
}
