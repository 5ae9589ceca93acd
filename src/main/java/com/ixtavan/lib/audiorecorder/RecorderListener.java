package com.ixtavan.lib.audiorecorder;

/**
 * Called on the recorder's thread.
 */
public interface RecorderListener {
    void onRecordError(Throwable e);

    /**
     * buf holds size bytes of 16 kHz 16-bit mono PCM; volume is in dB, or -1 when not measured.
     */
    void onRecordProgress(byte[] buf, int size, int volume);

    void onRecordEnd(boolean isCancel);
}
