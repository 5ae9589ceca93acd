package com.ixtavan.lib.speech.request;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The start message: what to evaluate and how. The audio follows as binary frames of 16 kHz 16-bit
 * mono PCM, and {"action": "stop"} ends it.
 */
public class SpeechRequest {
    @SerializedName("action")
    String action = "start";
    @SerializedName("request_id")
    String requestId;
    @SerializedName("app_id")
    String appId;
    @SerializedName("text")
    String text;
    @SerializedName("type")
    Integer type;
    @SerializedName("params")
    Map<String, String> params;
    @SerializedName("sample_rate")
    int sampleRate;
    @SerializedName("audio_source")
    int audioSource;
    @SerializedName("evaluate_mode")
    int evaluateMode;
    @SerializedName("core_type")
    int coreType;
    @SerializedName("real_time")
    boolean realTime;
    @SerializedName("save_audio")
    boolean saveAudio;
    @SerializedName("detail_info")
    boolean detailInfo;

    public String getRequestId() {
        return requestId;
    }
}
