/*
 * Produces a new random UUID string on each call.
 */
package com.ixtavan.lib.speech;

import java.util.UUID;

public class RequestIds {
    public static String newRequestId() {
        return UUID.randomUUID().toString();
    }
}
