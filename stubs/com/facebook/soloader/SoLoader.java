// Stand-in for SoLoader (com.facebook.soloader.SoLoader), the native-library loader of the React
// Native engine, which is not rebuilt here: it loads through System.loadLibrary.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    private static volatile boolean initialized;

    public static void init(Context context, boolean nativeExopackage) { initialized = true; }

    public static boolean isInitialized() { return initialized; }

    public static boolean loadLibrary(String name) {
        System.loadLibrary(name);
        return true;
    }
}
