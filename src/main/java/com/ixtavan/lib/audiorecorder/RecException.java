package com.ixtavan.lib.audiorecorder;

public class RecException extends Exception {
    /** the recorder cannot start: no microphone, or the file cannot be opened */
    public static final int START_FAILED = 2003;
    /** reading the microphone or writing the file failed while recording */
    public static final int RECORD_FAILED = 2004;

    public int code;

    public RecException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }
}
