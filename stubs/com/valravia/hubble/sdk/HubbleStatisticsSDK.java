package com.valravia.hubble.sdk;

import android.app.Activity;

/**
 * Stand-in for the Hubble page-statistics SDK the pay screens report to (not served by any
 * registry). Page statistics are not collected here: each call returns at once.
 */
public class HubbleStatisticsSDK {

    public static void onCreate(Activity activity, String pageName, boolean track) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onNewIntent(Activity activity, String pageName, boolean track) {
    }

    public static void onDestroy(Activity activity) {
    }
}
