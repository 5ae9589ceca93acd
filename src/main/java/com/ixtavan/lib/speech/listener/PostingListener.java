/*
 * Forwards each EvaluationListener callback to a delegate through an executor. EvaluationSession
 * pairs it with MainThreadExecutor, so the caller's listener runs on the main thread whichever
 * thread the recorder or socket used. Arguments are captured as final parameters and delivered
 * after the call has returned.
 */
package com.ixtavan.lib.speech.listener;

import com.ixtavan.lib.speech.SpeechError;
import com.ixtavan.lib.speech.result.SpeechResult;

import java.util.concurrent.Executor;

public class PostingListener implements EvaluationListener {
    /**
     * Must be non-null, since it is only dereferenced inside the posted task, so a null would fail
     * later on the executor's thread.
     */
    private EvaluationListener delegate;
    private Executor executor;

    public PostingListener(EvaluationListener delegate, Executor executor) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public void onBeginOfSpeech(final String requestId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onBeginOfSpeech(requestId);
            }
        });
    }

    @Override
    public void onVolumeChanged(final int directory, final byte[] data) {
        // The array is passed by reference; EvaluationSession supplies a fresh copy for each
        // chunk.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onVolumeChanged(directory, data);
            }
        });
    }

    @Override
    public void onEndOfSpeech() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onEndOfSpeech();
            }
        });
    }

    /**
     * With MainThreadExecutor, a final result is delivered before any later callback, because the
     * looper runs posts in order.
     */
    @Override
    public void onResult(final SpeechResult result, final boolean isLast) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onResult(result, isLast);
            }
        });
    }

    @Override
    public void onError(final SpeechError error) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                delegate.onError(error);
            }
        });
    }
}
