// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): the JS-side map a call or view property arrives as, with only
// the members the project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;
import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    @Nullable
    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    @Nullable
    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();

    @Nullable
    ReadableMap getMap(String name);
}
