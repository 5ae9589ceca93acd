package com.ixtavan.lib.speech.result;

import com.google.gson.annotations.SerializedName;

/**
 * One service message: code 0 with a result, or a nonzero error code.
 */
public class ResponseParser {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("result")
    private SpeechResult result;

    public int getCode() {
        return code;
    }

    public SpeechResult getResult() {
        return result;
    }
}
