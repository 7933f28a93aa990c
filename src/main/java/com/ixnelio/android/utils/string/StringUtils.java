package com.ixnelio.android.utils.string;

import com.ixnelio.common.utils.string.CommonStringUtils;

public final class StringUtils {

    private StringUtils() {}

    public static boolean has(String value) {
        return CommonStringUtils.has(value);
    }
}
