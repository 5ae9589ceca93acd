// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): builds the maps and arrays passed between JS and native,
// backed by a HashMap or List (JS objects and arrays nest as Maps and Lists).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return makeNativeMap(new HashMap<>());
    }

    public static WritableMap makeNativeMap(Map<String, Object> from) {
        Map<String, Object> values = new HashMap<>(from);
        return new WritableMap() {
            @Override public void putString(String key, String value) { values.put(key, value); }
            @Override public boolean hasKey(String name) { return values.containsKey(name); }
            @Override public String getString(String name) { return (String) values.get(name); }
            @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
            @Override public ReadableMap getMap(String name) { return wrap(values.get(name)); }
            @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
            @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
            @Override public ReadableArray getArray(String name) { return values.get(name) == null ? null : makeNativeArray((List<?>) values.get(name)); }
            @Override public HashMap<String, Object> toHashMap() { return new HashMap<>(values); }
            @Override public String toString() { return values.toString(); }
        };
    }

    public static ReadableArray makeNativeArray(List<?> from) {
        return new ReadableArray() {
            @Override public int size() { return from.size(); }
            @Override public ReadableMap getMap(int index) { return wrap(from.get(index)); }
        };
    }

    @SuppressWarnings("unchecked")
    private static ReadableMap wrap(Object value) {
        return value == null ? null : value instanceof ReadableMap ? (ReadableMap) value : makeNativeMap((Map<String, Object>) value);
    }
}
