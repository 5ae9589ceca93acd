// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): the JS-side map a call or view property arrives as, with only
// the members the project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface ReadableMap {
    boolean hasKey(String name);

    @Nullable
    String getString(String name);

    int getInt(String name);

    @Nullable
    ReadableMap getMap(String name);
}
