package com.ixtavan.lib.speech.socket;

/** A JSON control message: the start request or the stop action. */
public class TextMessage {
    final String text;

    public TextMessage(String text) {
        this.text = text;
    }
}
