/*
 * Builds SpeechError values from a numeric code, with or without the causing throwable.
 */
package com.ixtavan.lib.speech;

import com.ixtavan.lib.audiorecorder.RecException;

public class SpeechErrors {

    public static SpeechError create(int code, Throwable e) {
        // A null cause falls back to the code-only error.
        if (e == null) {
            return create(code);
        }
        return new SpeechError(code, e);
    }

    public static SpeechError create(int code) {
        return new SpeechError(code);
    }

    public static SpeechError fromThrowable(Throwable e) {
        // Recorder exceptions keep their own code; any other throwable becomes code -1.
        if (e instanceof RecException) {
            return new SpeechError(((RecException) e).code, e);
        } else {
            return new SpeechError(-1, e);
        }
    }
}
