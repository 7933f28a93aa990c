/*
 * Writes error lines to standard error and debug lines to standard output, one line per call.
 */
package com.ixnelio.common.utils;

/**
 * Logging for the platform-independent code.
 */
public final class CommonLog {

    private CommonLog() {}

    public static void err(String message) {
        System.err.println(message);
    }

    public static void debug(String message) {
        System.out.println(message);
    }
}
