/*
 * Stores parameters in a ConcurrentHashMap and converts each value to text; a later put under the
 * same key replaces the earlier value.
 */
package com.baijiahulian.pay.sdk.api.http;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MapHttpParams implements HttpParams {

    protected final ConcurrentHashMap<String, String> params;

    public MapHttpParams() {
        params = new ConcurrentHashMap<>();
    }

    @Override
    public Map<String, String> getParams() {
        return params;
    }

    @Override
    public void put(String key, String value) {
        // The map rejects null keys and values, so such puts are dropped silently instead of
        // throwing.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    @Override
    public void put(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, String.valueOf(value));
        }
    }



    @Override
    public void put(String key, int value) {
        // A primitive value cannot be null, so only the key is checked.
        if (key != null) {
            params.put(key, String.valueOf(value));
        }
    }

    @Override
    public void put(String key, long value) {
        if  (key != null) {
            params.put(key, String.valueOf(value));
        }
    }
}
