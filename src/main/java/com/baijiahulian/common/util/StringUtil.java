/*
 * Small string helpers: an emptiness check, and an MD5 hex digest of the UTF-8 bytes.
 */
package com.baijiahulian.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtil {

    public static boolean isEmpty(String s) {
        // Both null and "" count as empty; a string of spaces does not.
        return s == null || s.length() == 0;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null digests as the empty string.
     */
    public static String digest(String s) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Each byte is split into two 4-bit digits; the mask drops sign bits from the
                // shift. Example: byte 0xA5 (-91) gives (b >> 4) & 0xf = 10 and b & 0xf = 5, so it
                // appends "a5".
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }
}
