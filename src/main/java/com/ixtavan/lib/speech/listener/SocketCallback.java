/*
 * Narrow interface through which SocketListener reports parsed results, server errors and the end
 * of the stream to the session.
 */
package com.ixtavan.lib.speech.listener;

import com.ixtavan.lib.speech.SpeechError;
import com.ixtavan.lib.speech.result.SpeechResult;

public interface SocketCallback {
    void onResult(SpeechResult result, boolean isLast);
    void onError(SpeechError error);
    void onEnd();
}
