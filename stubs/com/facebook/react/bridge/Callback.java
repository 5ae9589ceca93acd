// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): a JS callback a native method answers through.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
