/*
 * Executor that posts each task to the main looper, so tasks run later on the main thread in the
 * order they were posted.
 */
package com.ixtavan.lib.speech.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
