/*
 * Turns OkHttp websocket events into SocketCallback calls. Each text frame is parsed as JSON into
 * a ResponseParser: a nonzero code becomes an error, a result is forwarded, and a final result
 * also signals the end. A flag records whether any message has arrived, and it decides how a later
 * close or failure is reported.
 */
package com.ixtavan.lib.speech.listener;

import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.speech.SpeechErrors;
import com.ixtavan.lib.speech.result.ResponseParser;
import com.ixtavan.lib.speech.result.SpeechResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.EOFException;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class SocketListener extends WebSocketListener {
    private final SocketCallback callback;
    /**
     * Set on the first text frame and never reset; EvaluationSession builds a new listener for
     * each connection.
     */
    private boolean receivedMessage = false;
    private Gson gson = new Gson();

    public SocketListener(SocketCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        if (callback == null) {
            return;
        }

        receivedMessage = true;
        try {
            ResponseParser response = gson.fromJson(text, ResponseParser.class);
            // Code 0 means success; any other value becomes a SpeechError carrying that code.
            if (response.getCode() != 0) {
                // error
                callback.onError(SpeechErrors.create(response.getCode()));
            } else {
                // ok
                SpeechResult result = response.getResult();
                if (result != null) {
                    callback.onResult(result, result.isFinal());
                    // onEnd follows onResult because it leads to clearState, which would otherwise
                    // drop the final result before it was delivered.
                    if (result.isFinal()) {
                        callback.onEnd();
                    }
                } else {
                    // A success code without a result is reported as 3004.
                    callback.onError(SpeechErrors.create(3004));
                }
            }
        } catch (JsonSyntaxException e) {
            // bad json ?
            Logger.log(e);
            // Malformed JSON is reported as 3003 together with the parse exception.
            callback.onError(SpeechErrors.create(3003, e));
        }
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        // closed before any message arrived: treat as the end of the evaluation
        if (!receivedMessage) {
            if (callback != null) {
                callback.onEnd();
            }
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        // when connection lost etc.
        if (receivedMessage && t instanceof EOFException) {
           return;
        }

        if (callback != null) {
            callback.onError(SpeechErrors.create(3002, t));
        }
    }

}
