/*
 * Holds the application context and app id that init sets for the whole process, and builds
 * evaluators from them; init must run before createEvaluator, which otherwise throws
 * IllegalStateException. The logging and debug switches only forward to the logger, the socket
 * client and the HTTP settings.
 */
package com.ixtavan.lib.speech;

import android.content.Context;

import com.ixtavan.lib.log.LogHandler;
import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.config.SpeechConfig;
import com.ixtavan.lib.speech.socket.SocketClient;
import com.ixtavan.lib.speech.http.HttpSettings;

public class SpeechSdk {
    private static Context appContext;
    private static String appId;

    public static void init(Context context, String appId) {
        // Keeps the application context rather than the caller's, which may be an activity with a
        // shorter life.
        appContext = context.getApplicationContext();
        SpeechSdk.appId = appId;
    }

    public static SpeechEvaluator createEvaluator(SpeechConfig config) {
        if (appContext == null || appId == null) {
            throw new IllegalStateException("must init first");
        }
        return new SpeechEvaluator(appContext, appId, config);
    }

    public static void setLogger(LogHandler logger) {
        Logger.setLogHandler(logger);
    }

    public static void setDebug(boolean debug) {
        SocketClient.setDebug(debug);
        HttpSettings.setDebug(debug);
    }

}
