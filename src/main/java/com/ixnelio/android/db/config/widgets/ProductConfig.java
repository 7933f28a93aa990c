package com.ixnelio.android.db.config.widgets;

import org.json.JSONObject;

/**
 * The products widget's feedback settings.
 */
public class ProductConfig {

    protected final JSONObject mJson;

    public ProductConfig(JSONObject json) {
        // A missing section becomes an empty object, so every getter returns its default instead
        // of throwing.
        mJson = json == null ? new JSONObject() : json;
    }

    public boolean useExternalFeedback() {
        return mJson.optBoolean("useExternalFeedback");
    }

    /**
     * The external feedback form's URL; null when none is set.
     */
    public String getExternalFeedbackURL() {
        final String url = mJson.optString("externalFeedbackUrl");
        // An absent key gives an empty string, which is returned as null.
        return url.length() > 0 ? url : null;
    }
}
