package com.ixnelio.android.db.config;

import android.content.Context;

import org.json.JSONObject;

/**
 * The event's features, from the config's "features".
 */
public class FeatureConfig {

    private final JSONObject mJson;

    public FeatureConfig(JSONObject json) {
        mJson = json == null ? new JSONObject() : json;
    }

    public MyEventFeatures getMyEventFeatures() {
        return new MyEventFeatures(mJson.optJSONObject("myEvent"));
    }

    public static class MyEventFeatures {

        private final JSONObject mJson;

        MyEventFeatures(JSONObject json) {
            mJson = json == null ? new JSONObject() : json;
        }

        public EmailMyEventMode getEmailMyEventMode() {
            return new EmailMyEventMode(mJson.optBoolean("shareMyEvent"));
        }
    }

    /**
     * Whether the visitor may email the My Event list.
     */
    public static class EmailMyEventMode {

        private final boolean mShareMyEvent;

        EmailMyEventMode(boolean shareMyEvent) {
            mShareMyEvent = shareMyEvent;
        }

        public boolean isShareMyEventEnabled(Context context) {
            return mShareMyEvent;
        }
    }
}
