package com.baijiahulian.pay.sdk.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values kept for this process, each with an expiry time. A value reads as missing once its time
 * has passed.
 */
public class PreferenceStore {

    private static final Map<String, String> values = new ConcurrentHashMap<>();
    private static final Map<String, Long> expiries = new ConcurrentHashMap<>();

    /**
     * @param expireTime when the value expires, in milliseconds since the epoch
     */
    public static void put(String key, String value, long expireTime) {
        if (value == null) {
            remove(key);
            return;
        }
        values.put(key, value);
        expiries.put(key, expireTime);
    }

    /**
     * @return the value, or null when it is missing or expired
     */
    public static String get(String key) {
        Long expireTime = expiries.get(key);
        if (expireTime == null) {
            return null;
        }
        if (System.currentTimeMillis() >= expireTime) {
            remove(key);
            return null;
        }
        return values.get(key);
    }

    public static void remove(String key) {
        values.remove(key);
        expiries.remove(key);
    }
}
