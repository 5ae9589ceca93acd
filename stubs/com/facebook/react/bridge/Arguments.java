// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): builds the maps handed to JS, backed by a HashMap.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap() {
            private final Map<String, Object> values = new HashMap<>();

            @Override public void putString(String key, String value) { values.put(key, value); }
            @Override public boolean hasKey(String name) { return values.containsKey(name); }
            @Override public String getString(String name) { return (String) values.get(name); }
            @Override public int getInt(String name) { return ((Number) values.get(name)).intValue(); }
            @Override public ReadableMap getMap(String name) { return (ReadableMap) values.get(name); }
            @Override public double getDouble(String name) { return ((Number) values.get(name)).doubleValue(); }
            @Override public boolean getBoolean(String name) { return (Boolean) values.get(name); }
            @Override public ReadableArray getArray(String name) { return (ReadableArray) values.get(name); }
            @Override public HashMap<String, Object> toHashMap() { return new HashMap<>(values); }
            @Override public String toString() { return values.toString(); }
        };
    }
}
