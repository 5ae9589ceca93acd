/*
 * Public facade over a single EvaluationSession, which is built from the context, app id and
 * config passed in; each method delegates to that session. A new evaluation is refused while the
 * session's evaluating flag is set, and stop and cancel differ only in how the session ends.
 */
package com.ixtavan.lib.speech;

import android.content.Context;

import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.listener.EvaluationListener;
import com.ixtavan.lib.speech.config.SpeechConfig;

import java.util.Map;

public class SpeechEvaluator {
    private EvaluationSession session;

    SpeechEvaluator(Context context, String appId, SpeechConfig config) {
        session = new EvaluationSession(context, appId, config);
    }

    public int evaluate(String text, double stopAfter, EvaluationListener listener) {
        // Passes null for both type and extras.
        return evaluate(text, null, null, stopAfter, listener);
    }

    /**
     * Returns 1000 while an evaluation is running, otherwise the session's start code, which is 0
     * on success.
     */
    public int evaluate(String text, Integer type, Map<String, String> extras, double stopAfter, EvaluationListener listener) {
        if (session.isEvaluating()) {
            Logger.warn("EVAL_IN_PROGRESS");
            return 1000;
        }
        return session.startEvaluating(text, type, extras, stopAfter, listener);
    }

    public boolean isEvaluating() {
        return session.isEvaluating();
    }

    /**
     * Same path as cancelEvaluating.
     */
    public void cancel() {
        cancelEvaluating();
    }

    public void pauseRecording() {
        session.pauseRecording();
    }

    public void resumeRecording() {
        session.resumeRecording();
    }

    /**
     * Ends recording and waits for the final result, whereas cancelEvaluating tears the session
     * down at once.
     */
    public void stopEvaluating() {
        Logger.log("SpeechEvaluator stopEvaluating: ");
        session.stopEvaluating();
    }

    public void cancelEvaluating() {
        Logger.log("SpeechEvaluator cancel: ");
        session.cancelEvaluating();
    }
}
