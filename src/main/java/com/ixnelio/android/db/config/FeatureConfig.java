/*
 * Wraps the "features" object of the app config in small readers, one for each feature area: the
 * surveys of the schedule and of products, and My Event. Each reader replaces a null object with
 * an empty one, so a missing section yields the default values instead of an exception.
 */
package com.ixnelio.android.db.config;

import android.content.Context;

import org.json.JSONObject;

/**
 * The event's features, from the config's "features".
 */
public class FeatureConfig {

    private final JSONObject mJson;

    public FeatureConfig(JSONObject json) {
        // With an empty object, every opt lookup below returns its default, and the nested readers
        // get null and guard it in turn.
        mJson = json == null ? new JSONObject() : json;
    }

    public SurveyFeatures getScheduleFeatures() {
        return new SurveyFeatures(mJson.optJSONObject("schedule"));
    }

    public SurveyFeatures getProductFeatures() {
        return new SurveyFeatures(mJson.optJSONObject("products"));
    }

    /**
     * The survey that a widget's items use for feedback.
     */
    public static class SurveyFeatures {

        private final JSONObject mJson;

        SurveyFeatures(JSONObject json) {
            mJson = json == null ? new JSONObject() : json;
        }

        /**
         * The survey's id; null when none is set.
         */
        public Long getSurveyId() {
            // isNull is true both for a missing key and for a JSON null, and either gives null. A
            // value that is not numeric falls through to optLong, which returns 0.
            return mJson.isNull("surveyId") ? null : mJson.optLong("surveyId");
        }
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
            // A missing "shareMyEvent" gives false.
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
