package com.ixtavan.lib.speech.socket;

/** One binary frame of recorded PCM. */
public class AudioMessage {
    final byte[] data;

    public AudioMessage(byte[] data) {
        this.data = data;
    }
}
