/*
 * Exposes one org.json object through the common interface with lenient reads, where absent keys
 * give defaults rather than exceptions.
 */
package com.ixnelio.android.platform.json;

import com.ixnelio.common.platform.json.IJsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IJsonObject over org.json.
 */
public class GenieJsonObject implements IJsonObject {

    private final JSONObject mObject;

    private GenieJsonObject(JSONObject object) {
        mObject = object;
    }

    public static GenieJsonObject fromRaw(JSONObject object) {
        return new GenieJsonObject(object);
    }

    @Override
    public boolean has(String key) {
        // A key mapped to JSON null counts as absent, which JSONObject.has alone would report as
        // present.
        return mObject.has(key) && !mObject.isNull(key);
    }

    @Override
    public String getString(String key) {
        return mObject.optString(key);
    }

    @Override
    public boolean getBoolean(String key) {
        return mObject.optBoolean(key);
    }

    @Override
    public long getLong(String key) {
        return mObject.optLong(key);
    }

    @Override
    public long[] getLongArray(String key) {
        final JSONArray array = mObject.optJSONArray(key);
        // An absent or non-array key gives an empty array, and elements that are not numbers read
        // as 0, so [5, "x"] gives {5, 0}.
        final long[] values = new long[array == null ? 0 : array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optLong(i);
        }
        return values;
    }

    @Override
    public IJsonObject optJsonObject(String key) {
        final JSONObject nested = mObject.optJSONObject(key);
        // Returns null rather than an empty wrapper, so callers must check.
        return nested == null ? null : new GenieJsonObject(nested);
    }
}
