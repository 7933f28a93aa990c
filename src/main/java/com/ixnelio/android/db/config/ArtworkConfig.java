package com.ixnelio.android.db.config;

import android.graphics.Color;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The event's colours, artwork flags and icon overrides.
 */
public class ArtworkConfig {

    private final JSONObject mJson;

    public ArtworkConfig(JSONObject json) {
        mJson = json;
    }

    public Colour getNavBarColour() {
        return new Colour(mJson.optJSONObject("navBarColour"));
    }

    public Colour getBackgroundColour() {
        return new Colour(mJson.optJSONObject("backgroundColour"));
    }

    public boolean hasDashboardBackgroundArtwork() {
        return mJson.optBoolean("dashboardBackground");
    }

    public boolean hasNavBarLogoArtwork() {
        return mJson.optBoolean("navBarLogo");
    }

    public String getPrimaryIconSet() {
        return mJson.optString("primaryIconSet");
    }

    /**
     * The resolution (dpi) of the icon's override that suits the screen: the smallest one at or
     * above the screen's density, else the largest; -1 when the icon has no override.
     */
    public int getIconOverrideResolution(String icon, float density, boolean longScreen, int smallestWidth) {
        final JSONObject overrides = mJson.optJSONObject("iconOverrides");
        final JSONObject urls = overrides == null ? null : overrides.optJSONObject(icon);
        if (urls == null) {
            return -1;
        }
        // 160 dpi is density 1, so density 2.0 wants 320.
        final int wanted = (int) (density * 160);
        int best = -1;
        int largest = -1;
        for (Iterator<String> keys = urls.keys(); keys.hasNext();) {
            // Every key must be an integer string, otherwise parseInt throws
            // NumberFormatException.
            final int resolution = Integer.parseInt(keys.next());
            largest = Math.max(largest, resolution);
            // With keys 160, 320 and 480, wanting 240 gives 320, while wanting 640 gives 480 as
            // the largest.
            if (resolution >= wanted && (best == -1 || resolution < best)) {
                best = resolution;
            }
        }
        return best == -1 ? largest : best;
    }

    public String getIconOverrideUrl(String icon, int resolution) {
        // Needs the icon's override entry to exist. A resolution with no URL gives null.
        return mJson.optJSONObject("iconOverrides").optJSONObject(icon).optString(String.valueOf(resolution), null);
    }

    /**
     * The density factor of a resolution in dpi, e.g. 320 gives 2.
     */
    public static float getLogicalDensityForResolution(int resolution) {
        // 240 dpi gives 1.5.
        return resolution / 160f;
    }

    /**
     * A colour and whether text on it is white.
     */
    public static class Colour {

        private final JSONObject mJson;

        Colour(JSONObject json) {
            mJson = json;
        }

        public int getColour() {
            // A missing colour falls back to white, and parseColor throws IllegalArgumentException
            // on a malformed string.
            return Color.parseColor(mJson.optString("colour", "#FFFFFF"));
        }

        public boolean isWhiteText() {
            return mJson.optBoolean("whiteText");
        }
    }
}
