/*
 * Holds the settings of one evaluation. The fields are private and have no setters, so only the
 * nested Builder can fill them. Every field starts at its Java default except channelCount (1) and
 * format (WAV). RequestValidator rejects a config whose channel count is not 1, or whose audio
 * path has no existing parent directory. The Builder writes into one SpeechConfig and build hands
 * that object out, so setters called after build still change it.
 */
package com.ixtavan.lib.speech.config;

import com.ixtavan.lib.speech.SpeechConstants;

/**
 * Settings of one evaluator. The session reads the audio path, format, VAD and the timeouts; the
 * rest travel to the service in the start message.
 */
public class SpeechConfig {
    private int audioSource;
    private int evaluateMode;
    /**
     * 1 is the only count RequestValidator accepts, since the recorder records mono.
     */
    private int channelCount = 1;
    private int coreType;
    /**
     * When null or empty, RequestValidator skips the directory check. Otherwise the path's parent
     * directory must already exist.
     */
    private String audioPath;
    private boolean vad;
    private boolean realTime;
    private boolean saveAudio;
    private double vadTimeout;
    private double errorTimeout;
    private boolean detailInfo;
    private int format = SpeechConstants.FORMAT_WAV;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getEvaluateMode() {
        return evaluateMode;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getCoreType() {
        return coreType;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public boolean isVad() {
        return vad;
    }

    public boolean isRealTime() {
        return realTime;
    }

    public boolean isSaveAudio() {
        return saveAudio;
    }

    /** seconds of silence after which the service ends the evaluation; 0 = never */
    public double getVadTimeout() {
        return vadTimeout;
    }

    /** seconds to wait for the final result after the recording stops; 0 = the session's default */
    public double getErrorTimeout() {
        return errorTimeout;
    }

    public boolean isDetailInfo() {
        return detailInfo;
    }

    /** SpeechConstants.FORMAT_WAV (default) or FORMAT_MP3 */
    public int getFormat() {
        return format;
    }

    public static class Builder {
        /**
         * The single instance every setter writes to.
         */
        private final SpeechConfig config = new SpeechConfig();

        public Builder setAudioSource(int audioSource) {
            config.audioSource = audioSource;
            return this;
        }

        public Builder setEvaluateMode(int evaluateMode) {
            config.evaluateMode = evaluateMode;
            return this;
        }

        /**
         * Any value is stored; RequestValidator later rejects anything but 1 with 2002.
         */
        public Builder setChannelCount(int channelCount) {
            config.channelCount = channelCount;
            return this;
        }

        public Builder setCoreType(int coreType) {
            config.coreType = coreType;
            return this;
        }

        /**
         * Not checked here; RequestValidator checks the path before an evaluation starts.
         */
        public Builder setAudioFilePath(String path) {
            config.audioPath = path;
            return this;
        }

        public Builder enableVad(boolean enable) {
            config.vad = enable;
            return this;
        }

        public Builder enableRealTime(boolean enable) {
            config.realTime = enable;
            return this;
        }

        public Builder enableSaveAudio(boolean enable) {
            config.saveAudio = enable;
            return this;
        }

        /**
         * Kept as a double, so fractions such as 1.5 seconds pass through unchanged.
         */
        public Builder setVadTimeout(double seconds) {
            config.vadTimeout = seconds;
            return this;
        }

        public Builder setErrorTimeout(double seconds) {
            config.errorTimeout = seconds;
            return this;
        }

        public Builder enableDetailInfo(boolean enable) {
            config.detailInfo = enable;
            return this;
        }

        public Builder setFormat(int format) {
            config.format = format;
            return this;
        }

        /**
         * Returns the builder's own config, not a copy. Building twice gives the same object, and
         * later setter calls still change it.
         */
        public SpeechConfig build() {
            return config;
        }
    }
}
