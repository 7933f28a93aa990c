package com.ixnelio.common.utils;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {

    private StreamUtils() {}

    /**
     * Closes the stream, ignoring null and any error while closing.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            // Only IOException is swallowed; a runtime exception from close still propagates.
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
