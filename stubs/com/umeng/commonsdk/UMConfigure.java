// Stand-in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure): analytics, not on Maven
// Central. Records that it was set up; sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    private static volatile boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static boolean isInitialized() { return initialized; }
}
