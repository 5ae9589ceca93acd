/*
 * Runs one speech-scoring session: it checks microphone permission and the config, opens a
 * websocket, sends a JSON request, then records audio to a file while streaming each chunk over
 * the socket, and relays server replies to the caller's listener on the main thread.
 * startEvaluating must run first, because it sets the listener, socket, recorder and evaluating
 * flag that stop, cancel and clearState later use or reset. A main-looper handler holds the
 * automatic stop timer and, after a stop, an error timer that reports 3002 unless an end or error
 * clears it first. Socket events arrive through SocketCallback and recorder events through
 * RecorderListener, and both paths finish in cancelEvaluating or clearState.
 */
package com.ixtavan.lib.speech;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.ixtavan.lib.log.Logger;
import com.ixtavan.lib.audiorecorder.Mp3Recorder;
import com.ixtavan.lib.audiorecorder.RecException;
import com.ixtavan.lib.audiorecorder.Recorder;
import com.ixtavan.lib.audiorecorder.RecorderListener;
import com.ixtavan.lib.audiorecorder.WavRecorder;
import com.ixtavan.lib.speech.executor.MainThreadExecutor;
import com.ixtavan.lib.speech.listener.EvaluationListener;
import com.ixtavan.lib.speech.listener.PostingListener;
import com.ixtavan.lib.speech.listener.SocketCallback;
import com.ixtavan.lib.speech.listener.SocketListener;
import com.ixtavan.lib.speech.config.RequestValidator;
import com.ixtavan.lib.speech.config.SpeechConfig;
import com.ixtavan.lib.speech.request.RequestBuilder2;
import com.ixtavan.lib.speech.request.SpeechRequest;
import com.ixtavan.lib.speech.result.SpeechResult;
import com.ixtavan.lib.speech.socket.AudioMessage;
import com.ixtavan.lib.speech.socket.SocketClient;
import com.ixtavan.lib.speech.socket.TextMessage;
import com.google.gson.Gson;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EvaluationSession implements RecorderListener, SocketCallback {
    /**
     * Set by startEvaluating as a main-thread PostingListener and set to null by clearState, so
     * any callback arriving after a session ends is dropped.
     */
    private EvaluationListener listener;
    private Recorder recorder;
    private SocketClient socket;
    private Context context;
    private String appId;
    private SpeechConfig config;

    private final Gson gson = new Gson();
    /**
     * The last volume level forwarded; onVolumeChanged fires only when a chunk's level differs
     * from it.
     */
    private int lastVolume;
    /**
     * True from just after the request is sent until clearState; SpeechEvaluator reads it to
     * refuse a second evaluation.
     */
    private AtomicBoolean evaluating = new AtomicBoolean(false);
    /**
     * Owns both timers; removeCallbacksAndMessages(null) on it clears every pending stop and error
     * task at once.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private RequestValidator validator = new RequestValidator();

    EvaluationSession(Context context, String appId, SpeechConfig config) {
        this.context = context;
        this.appId = appId;
        this.config = config;
    }

    void pauseRecording() {
        if (recorder != null) {
            recorder.pause();
        }
    }

    void resumeRecording() {
        if (recorder != null) {
            recorder.resume();
        }
    }

    /**
     * Closes any earlier socket before building a new one, so only one connection feeds this
     * session; the VAD timeout is applied only when positive, otherwise the client keeps its own.
     */
    private void connect() {
        Logger.log("startConnect");
        if (socket != null) {
            socket.close();
        }
        SocketListener listener = new SocketListener(this);
        socket = new SocketClient(appId, listener);
        double timeout = config.getVadTimeout();
        if (timeout > 0) {
            socket.setVadTimeout(timeout);
        }
        socket.open();
    }

    private boolean checkPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Out-of-range durations are clamped to 300 s, so 0 or 500 gives a 300000 ms delay, while 12.5
     * gives 12500 ms.
     */
    private void scheduleStop(double seconds) {
        if (seconds <= 0 || seconds > 300) {
            seconds = 300;
        }

        final double stopAfter = seconds;

        Runnable stop = new Runnable() {
            @Override
            public void run() {
                Logger.log("stopAfter "+stopAfter);
                stopEvaluating();
            }
        };

        handler.postDelayed(stop, (long)(seconds * 1000));
    }

    private void scheduleErrorTimeout() {
        // Dropping all pending tasks here removes the auto-stop timer, so it cannot call
        // stopEvaluating again while the session waits for the final result.
        handler.removeCallbacksAndMessages(null);
        double errorTimeout = this.config.getErrorTimeout();
        // A non-positive setting falls back to 3.0 s, which becomes delayMillis 3000.
        if (errorTimeout <= 0) {
            errorTimeout = 3.0;
        }

        final long delayMillis = (long)(errorTimeout * 1000);
        if (socket != null) {
            // The socket gets the same absolute deadline (now plus delay) as the handler timer.
            socket.setDeadline(System.currentTimeMillis() + delayMillis);
        }

        Runnable errorTask = new Runnable() {
            @Override
            public void run() {
                // Runs only if no onEnd or onError cleared the handler first; onError then reports
                // 3002 and cancels.
                onError(SpeechErrors.create(3002));
                Logger.log("postErrorAfter "+delayMillis);
            }
        };

        handler.postDelayed(errorTask, delayMillis);
    }

    /**
     * Returns 0 on success, 2001 without RECORD_AUDIO, the validator's code when it is nonzero, or
     * 2003 when the recorder fails to start; the request is sent on the socket before recording
     * begins, so it precedes every audio chunk.
     */
    synchronized int startEvaluating(String text, Integer app, Map<String, String> extras,
                                     double stopAfter, EvaluationListener listener) {
        if (!checkPermission()) {
            Logger.warn("RECORD_PERMISSION_NOT_GRANTED");
            return 2001;
        }

        int code = validator.validate(config);
        if (code != 0) {
            Logger.warn("startEvaluating: validate result = "+code + " return ");
            return code;
        }

        this.listener = new PostingListener(listener, new MainThreadExecutor());
        connect();

        String requestId = this.sendRequest(text, app, extras);
        evaluating.set(true);
        scheduleStop(stopAfter);

        try {
            beginEvaluation(requestId);
            return 0;
        } catch (Throwable e) {
            Logger.log(e);
            // Resets the socket, timers, listener and flag so a failed start leaves the session
            // ready for another attempt.
            clearState();
            return 2003;
        }
    }

    /**
     * Uses the MP3 recorder when the config format equals FORMAT_MP3 and WAV for any other value;
     * the recorder then calls onRecordProgress with each chunk.
     */
    private void beginEvaluation(String requestId) throws RecException {
        Logger.log("onBeginOfEval: requestId="+requestId);

        EvaluationListener listener = this.listener;
        int format = this.config.getFormat();
        boolean isVad = this.config.isVad();
        if (format == SpeechConstants.FORMAT_MP3) {
            this.recorder = new Mp3Recorder();
        } else {
            this.recorder = new WavRecorder();
        }
        // If start throws, onBeginOfSpeech is never called and startEvaluating returns 2003.
        this.recorder.start(createAudioFile(this.recorder.getFileType()), isVad, this);

        if (listener != null) {
            listener.onBeginOfSpeech(requestId);
        }
    }

    @Override
    public void onResult(SpeechResult result, boolean isFinal) {
        // Forwards result.isFinal() as the isLast flag.
        Logger.log("onResultOfEval");

        EvaluationListener listener = this.listener;
        if (listener != null) {
            listener.onResult(result, result.isFinal());
        }
    }

    @Override
    public void onError(SpeechError error) {
        // The listener is told before cancelEvaluating, because clearState sets it to null.
        Logger.log("onErrorOfEval");
        Logger.log(error);

        EvaluationListener listener = this.listener;
        if (listener != null) {
            listener.onError(error);
        }
        cancelEvaluating();
    }

    @Override
    public void onEnd() {
        // Reached on a final result or a close before any message; cancelling stops the recorder
        // with isCancel true, so onRecordEnd sends no stop action.
        Logger.log("onEndOfEval");
        cancelEvaluating();
    }

    @Override
    public void onRecordError(Throwable e) {
        // RecException keeps its code and any other throwable maps to -1; only clearState runs, so
        // the recorder is not stopped here.
        Logger.log("onRecordError: ");
        Logger.log(e);

        EvaluationListener listener = this.listener;
        if (listener != null) {
            listener.onError(SpeechErrors.fromThrowable(e));
        }
        clearState();
    }

    @Override
    public void onRecordProgress(byte[] buffer, int size, int vl) {
        // Only the first size bytes are copied into a fresh array, which is both streamed and
        // handed to the listener.
        byte[] out = new byte[size];
        System.arraycopy(buffer, 0, out, 0, size);

        sendAudio(out);

        EvaluationListener listener = this.listener;
        if (listener != null) {
            // A level of -1 is never forwarded; from lastVolume 0, levels 3, 3, 5, -1, 5 notify
            // only for 3 and 5.
            if (lastVolume != vl && vl != -1) {
                listener.onVolumeChanged(vl, out);
                lastVolume = vl;
            }
        }
    }

    @Override
    public void onRecordEnd(boolean isCancel) {
        Logger.log("onRecordEnd");
        // A normal stop sends the stop action so the server can finish scoring; a cancelled
        // recording skips it.
        if (socket != null && !isCancel) {
            socket.send(new TextMessage("{\"action\": \"stop\"}"));
        }
        EvaluationListener listener = this.listener;
        if (listener != null) {
            listener.onEndOfSpeech();
        }
    }

    synchronized boolean isEvaluating() {
        return evaluating.get();
    }

    /**
     * With a recorder, stops it without cancelling and waits on the error timer for the final
     * result; without one, there is nothing to wait for, so the state is cleared at once.
     */
    synchronized void stopEvaluating() {
        Logger.log("stop: ");
        if (recorder != null) {
            recorder.stop(false);
            scheduleErrorTimeout();
        } else {
            clearState();
        }
    }

    /**
     * Leaves the recorder untouched; callers that must also stop recording use cancelEvaluating.
     */
    private void clearState() {
        Logger.log("clearState");
        handler.removeCallbacksAndMessages(null);
        if (socket != null) {
            socket.close();
        }
        listener = null;
        evaluating.set(false);
    }

    synchronized void cancelEvaluating() {
        Logger.log("cancelEval");
        if (recorder != null) {
            recorder.stop(true);
        }
        clearState();
    }

    /**
     * A configured audio path is used exactly as given, with no extension added; otherwise the
     * file is "speech_eval" plus ext in the external cache, or in the internal cache when external
     * storage is unavailable.
     */
    private File createAudioFile(String ext) {
        String path = this.config.getAudioPath();
        File file;
        if (path != null && path.length() > 0) {
            return new File(path);
        } else {
            if (context.getExternalCacheDir() != null) {
                file = new File(context.getExternalCacheDir(), "speech_eval" + ext);
            } else {
                file = new File(context.getCacheDir(), "speech_eval" + ext);
            }
        }
        Logger.log("file path = " + file.getAbsolutePath());
        return file;
    }

    /**
     * Returns the built request's id so beginEvaluation can report it through onBeginOfSpeech.
     */
    private String sendRequest(String text, Integer levelHint, Map<String, String> param) {
        SpeechRequest request = buildRequest(text, levelHint, param);
        sendPayload(request);
        return request.getRequestId();
    }

    private SpeechRequest buildRequest(String text, Integer levelHint, Map<String, String> param) {
        return new RequestBuilder2()
                .appId(this.appId)
                .text(text)
                .type(levelHint)
                .params(param)
                .config(this.config)
                .build();
    }

    private void sendPayload(SpeechRequest request) {
        String json = RequestBuilder2.toJson(request);
        // A null socket means the payload is not sent; after connect the socket is always set.
        if (socket != null) {
            socket.send(new TextMessage(json));
        }
    }

    private void sendAudio(byte[] buffer) {
        if (socket != null) {
            socket.send(new AudioMessage(buffer));
        }
    }
}
