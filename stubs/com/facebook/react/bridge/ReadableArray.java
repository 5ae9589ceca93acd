// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): a JS array passed to a native method.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    ReadableMap getMap(int index);
}
