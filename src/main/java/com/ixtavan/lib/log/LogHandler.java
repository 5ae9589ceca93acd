package com.ixtavan.lib.log;

/**
 * Receives the SDK's log lines. priority is an android.util.Log level (Log.DEBUG, Log.WARN).
 */
public interface LogHandler {
    void log(int priority, String message);
}
