/*
 * Chained setters store the start message's fields, build copies them into a new SpeechRequest,
 * and toJson renders one as JSON. The builder keeps its values after build, so one builder can
 * make several requests that differ only in their ids.
 */
package com.ixtavan.lib.speech.request;

import com.google.gson.Gson;
import com.ixtavan.lib.audiorecorder.Recorder;
import com.ixtavan.lib.speech.RequestIds;
import com.ixtavan.lib.speech.config.SpeechConfig;

import java.util.Map;

/**
 * Builds the start message; each built request gets a new request id.
 */
public class RequestBuilder2 {
    private static final Gson GSON = new Gson();

    private String appId;
    private String text;
    private Integer type;
    private Map<String, String> params;
    private SpeechConfig config;

    public RequestBuilder2 appId(String appId) {
        this.appId = appId;
        return this;
    }

    public RequestBuilder2 text(String text) {
        this.text = text;
        return this;
    }

    public RequestBuilder2 type(Integer type) {
        this.type = type;
        return this;
    }

    public RequestBuilder2 params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public RequestBuilder2 config(SpeechConfig config) {
        this.config = config;
        return this;
    }

    /**
     * Needs config set first, or the config reads throw NullPointerException; an unset appId,
     * text, type or params simply stays null.
     */
    public SpeechRequest build() {
        SpeechRequest request = new SpeechRequest();
        request.requestId = RequestIds.newRequestId();
        request.appId = appId;
        request.text = text;
        request.type = type;
        request.params = params;
        // The sample rate is always Recorder's constant; the config does not choose it.
        request.sampleRate = Recorder.SAMPLE_RATE;
        request.audioSource = config.getAudioSource();
        request.evaluateMode = config.getEvaluateMode();
        request.coreType = config.getCoreType();
        request.realTime = config.isRealTime();
        request.saveAudio = config.isSaveAudio();
        request.detailInfo = config.isDetailInfo();
        return request;
    }

    public static String toJson(SpeechRequest request) {
        // Gson leaves null fields out by default, so unset optional fields are absent from the
        // JSON.
        return GSON.toJson(request);
    }
}
