package com.ixnelio.common.platform.json;

/**
 * The reads of a JSON object that the synced entities need.
 */
public interface IJsonObject {

    /**
     * True when the key is present with a value other than JSON null.
     */
    boolean has(String key);

    /**
     * Typed reads of the value under the key; call has first wherever the key may be absent or
     * null.
     */
    String getString(String key);

    boolean getBoolean(String key);

    long getLong(String key);

    /**
     * The numbers of the array under the key; none when there is no array.
     */
    long[] getLongArray(String key);

    /**
     * The nested object under the key, or null when the value is not an object.
     */
    IJsonObject optJsonObject(String key);
}
