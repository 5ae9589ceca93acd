// Stand-in for React Native (com.facebook.react:react-native, whose JS engine needs native
// libraries and is not rebuilt here): a JS-side module native code calls into.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
