package com.ixnelio.android.db.config.widgets;

import org.json.JSONObject;

/**
 * The settings of the app's widgets (screens).
 */
public class WidgetConfig {

    private final JSONObject mJson;

    public WidgetConfig(JSONObject json) {
        mJson = json;
    }

    public ExhibitorsConfig getExhibitors() {
        return new ExhibitorsConfig(mJson.optJSONObject("exhibitors"));
    }

    public static class ExhibitorsConfig {

        private final JSONObject mJson;

        ExhibitorsConfig(JSONObject json) {
            mJson = json;
        }

        public boolean showActivityStream() {
            return mJson != null && mJson.optBoolean("showActivityStream");
        }
    }
}
