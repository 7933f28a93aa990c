package com.ixnelio.android.db.config;

import org.json.JSONObject;

/**
 * The settings every widget has: its title and its sponsor campaign.
 */
public class BaseConfig {

    protected final JSONObject mJson;

    public BaseConfig(JSONObject json) {
        // A missing section acts as an empty one, so getters return "" and 0 instead of failing.
        mJson = json == null ? new JSONObject() : json;
    }

    public String getTitle() {
        return mJson.optString("title");
    }

    /**
     * The id of the sponsor campaign whose advert the widget shows; 0 for none.
     */
    public long getSponsorCampaign() {
        return mJson.optLong("sponsorCampaign");
    }
}
