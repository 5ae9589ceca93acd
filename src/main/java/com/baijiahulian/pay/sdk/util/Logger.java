package com.baijiahulian.pay.sdk.util;

import android.util.Log;

import com.baijiahulian.pay.sdk.BJPayConst;

/**
 * The pay SDK's log. log and debug print only while BJPayConst.debug is set; errors always print.
 */
public class Logger {

    public static void log(String tag, String msg) {
        if (BJPayConst.debug) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if (BJPayConst.debug) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
