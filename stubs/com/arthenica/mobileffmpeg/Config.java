// Stand-in for mobile-ffmpeg's Config (com.arthenica.mobileffmpeg, native FFmpeg build; see
// FFmpeg.java): return codes, environment variables, the log callback and the last output.
package com.arthenica.mobileffmpeg;

import java.util.HashMap;
import java.util.Map;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    private static final Map<String, String> environment = new HashMap<>();
    private static LogCallback logCallback;
    private static String lastCommandOutput = "";

    public static synchronized void setEnvironmentVariable(String name, String value) {
        environment.put(name, value);
    }

    public static synchronized void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static synchronized String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /** One line of FFmpeg output: kept as the last output and passed to the log callback. */
    static void log(long executionId, String text) {
        LogCallback callback;
        synchronized (Config.class) {
            lastCommandOutput = text;
            callback = logCallback;
        }
        if (callback != null) {
            callback.apply(new LogMessage(executionId, text));
        }
    }
}
