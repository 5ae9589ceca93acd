package com.ixtavan.lib.speech.http;

/**
 * Where the evaluation service is and whether its traffic is logged. The service URL has no
 * default: the app (or a test) sets it, e.g. "wss://host/evaluate".
 */
public class HttpSettings {
    private static volatile String serverUrl;
    private static volatile boolean debug;

    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }
}
