/*
 * Creates the common layer's JSON objects from text by parsing with org.json and wrapping the
 * result; malformed text surfaces as an unchecked IllegalArgumentException in place of the checked
 * JSONException.
 */
package com.ixnelio.android.platform.json;

import com.ixnelio.common.platform.json.IJsonManager;
import com.ixnelio.common.platform.json.IJsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class GenieJsonManager implements IJsonManager {

    @Override
    public IJsonObject createJsonObject(String json) {
        try {
            return GenieJsonObject.fromRaw(new JSONObject(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
