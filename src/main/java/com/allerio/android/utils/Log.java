/*
 * Sends the app's log messages to android.util.Log at four levels, all under one shared tag.
 */
package com.allerio.android.utils;

/**
 * The app's logging, over android.util.Log.
 */
public final class Log {

    private static final String TAG = "AlleRio";

    private Log() {}

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void debug(String message) {
        android.util.Log.d(TAG, message);
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    /**
     * The only level that takes a throwable; its stack trace is logged with the message.
     */
    public static void err(String message, Throwable error) {
        android.util.Log.e(TAG, message, error);
    }
}
