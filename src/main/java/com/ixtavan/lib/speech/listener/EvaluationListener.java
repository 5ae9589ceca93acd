/*
 * Callbacks a caller implements to follow one evaluation, from the start of recording through
 * volume changes and results to its end or an error.
 */
package com.ixtavan.lib.speech.listener;

import com.ixtavan.lib.speech.SpeechError;
import com.ixtavan.lib.speech.result.SpeechResult;

/**
 * onBeginOfSpeech receives the request id; onVolumeChanged receives the level in directory and the
 * matching audio chunk in data.
 */
public interface EvaluationListener {
    /**
     * 录音开始回调
     */
    void onBeginOfSpeech(String requestId);
    /**
     * 录音音量更改回调
     * @param directory 音量值
     */
    void onVolumeChanged(int directory, byte[] data);
    /**
     * 录音结束回调
     */
    void onEndOfSpeech();
    /**
     * 音频评分回调
     * @param isLast 音频评分是否结束(录音结束后等待服务器返回结果)
     */
    void onResult(SpeechResult result, boolean isLast);
    /**
     * 音频评分错误回调
     */
    void onError(SpeechError error);
}
