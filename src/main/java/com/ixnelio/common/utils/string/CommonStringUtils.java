package com.ixnelio.common.utils.string;

public final class CommonStringUtils {

    private CommonStringUtils() {}

    /**
     * True for a non-null, non-empty string.
     */
    public static boolean has(String value) {
        // Whitespace-only text counts as present; only null and "" give false.
        return value != null && value.length() > 0;
    }
}
