/*
 * Hashes the UTF-8 bytes of a string with MD5 and renders the 16 digest bytes as 32 hex digits.
 */
package com.ixnelio.common.utils.crypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashHelper {

    private HashHelper() {}

    /**
     * The MD5 digest of the UTF-8 text as lower-case hex.
     */
    public static String md5(String text) {
        try {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            final StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // For x, Formatter treats a Byte as unsigned, so 0xAB prints as ab, not ffffffab.
                // The 02 keeps the leading zero, so 0x05 prints as 05.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected. The
            // rethrow is unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
