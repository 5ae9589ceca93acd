package com.ixtavan.lib.log;

import android.util.Log;

/**
 * The SDK's log. Lines go to the handler set with setLogHandler, or to logcat when none is set.
 */
public class Logger {
    private static final String TAG = "SpeechSdk";
    private static volatile LogHandler handler;

    public static void setLogHandler(LogHandler logHandler) {
        handler = logHandler;
    }

    public static void log(Object message) {
        print(Log.DEBUG, String.valueOf(message));
    }

    public static void log(Throwable e) {
        print(Log.DEBUG, Log.getStackTraceString(e));
    }

    public static void warn(String message) {
        print(Log.WARN, message);
    }

    private static void print(int priority, String message) {
        LogHandler h = handler;
        if (h != null) {
            h.log(priority, message);
        } else {
            Log.println(priority, TAG, message);
        }
    }
}
