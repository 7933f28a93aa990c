package com.ixnelio.common.platform.json;

/**
 * Turns JSON text into the object reads that the platform-independent code uses.
 */
public interface IJsonManager {

    /**
     * Parses the text of one JSON object.
     */
    IJsonObject createJsonObject(String json);
}
