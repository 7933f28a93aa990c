package com.ixnelio.android.db.config.widgets;

import org.json.JSONObject;

/**
 * The schedule widget's feedback settings: those of products, and the feedback form archive.
 */
public class ScheduleConfig extends ProductConfig {

    public ScheduleConfig(JSONObject json) {
        super(json);
    }

    /**
     * The MD5 of the offline feedback form archive; empty when there is none.
     */
    public String getFeedbackZipFileMd5() {
        // Uses ProductConfig's non-null JSON, so a missing section yields an empty string, not an
        // exception.
        return mJson.optString("feedbackZipFileMd5");
    }
}
