package com.ixtavan.lib.speech;

/**
 * An evaluation error. 2xxx codes come from the device (permission, config, recorder), 3xxx from
 * the service connection; the service's own nonzero codes are passed on as they are.
 */
public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code) {
        super("speech error " + code);
        this.code = code;
    }

    public SpeechError(int code, Throwable cause) {
        super("speech error " + code + ": " + cause, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
