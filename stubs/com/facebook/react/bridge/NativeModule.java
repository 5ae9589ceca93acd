// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): a module JS reaches by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
