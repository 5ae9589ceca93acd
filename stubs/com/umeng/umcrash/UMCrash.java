package com.umeng.umcrash;

/**
 * Stand-in for Umeng APM's UMCrash (crash and custom-log reporting): plain stand-in, custom logs
 * go to the Android log and nowhere else.
 */
public class UMCrash {
    public static void generateCustomLog(String e, String type) {
        android.util.Log.w("UMCrash", type + ": " + e);
    }
}
