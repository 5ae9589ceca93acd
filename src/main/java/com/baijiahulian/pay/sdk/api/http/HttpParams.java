/*
 * Form parameters stored as strings; each put overload stores its value as text under the key.
 */
package com.baijiahulian.pay.sdk.api.http;

import java.util.Map;

public interface HttpParams {

    public Map<String, String> getParams();

    public void put(String key, String value);

    public void put(String key, Object value);

    public void put(String key, int value);

    public void put(String key, long value);

}
