// Stand-in for React Native's ReadableMap (com.facebook.react:react-native, not served by Maven
// Central; its engine needs native libraries): the JS-side map a view property arrives as, with
// only the member the project calls.
package com.facebook.react.bridge;

import androidx.annotation.Nullable;

public interface ReadableMap {
    @Nullable
    String getString(String name);
}
