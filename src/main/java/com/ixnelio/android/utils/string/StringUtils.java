/*
 * Android-side string helpers: a presence check passed through to CommonStringUtils, and UTF-8
 * form encoding for URL parts.
 */
package com.ixnelio.android.utils.string;

import com.ixnelio.common.utils.string.CommonStringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StringUtils {

    private StringUtils() {}

    public static boolean has(String value) {
        return CommonStringUtils.has(value);
    }

    /**
     * The value encoded for a URL's query, UTF-8; "" for null.
     */
    public static String urlEncode(String value) {
        try {
            // Form encoding turns spaces into '+', so "pt BR" becomes "pt+BR".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this only satisfies the checked exception.
            throw new IllegalStateException(e);
        }
    }
}
