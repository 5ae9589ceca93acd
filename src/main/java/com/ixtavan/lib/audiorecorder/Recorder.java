package com.ixtavan.lib.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records 16 kHz 16-bit mono PCM from the microphone on its own thread into a file whose format
 * the subclass writes, and hands every buffer to the listener.
 */
public abstract class Recorder {
    public static final int SAMPLE_RATE = 16000;
    /** 100 ms of audio per buffer */
    private static final int BUFFER_SIZE = SAMPLE_RATE * 2 / 10;

    private volatile boolean paused;
    private volatile boolean stopped;
    private volatile boolean cancelled;
    private volatile Thread thread;

    /** file extension with its dot, e.g. ".wav" */
    public abstract String getFileType();

    protected abstract void open(File file) throws IOException;

    protected abstract void write(byte[] pcm, int size) throws IOException;

    /** Finishes the file; called once, after the last write. */
    protected abstract void close() throws IOException;

    /**
     * With vad the volume of each buffer is measured; without it the volume is -1.
     */
    public void start(File out, final boolean vad, final RecorderListener listener) throws RecException {
        final AudioRecord record;
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, BUFFER_SIZE * 2));
        } catch (RuntimeException e) {
            throw new RecException(RecException.START_FAILED, "cannot create AudioRecord", e);
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new RecException(RecException.START_FAILED, "AudioRecord not initialized", null);
        }
        final File file = out;
        try {
            open(file);
            record.startRecording();
        } catch (Exception e) {
            record.release();
            throw new RecException(RecException.START_FAILED, "cannot start recording to " + file, e);
        }
        stopped = false;
        cancelled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(record, vad, listener);
            }
        }, "Recorder");
        thread.start();
    }

    private void loop(AudioRecord record, boolean vad, RecorderListener listener) {
        byte[] buffer = new byte[BUFFER_SIZE];
        Throwable error = null;
        try {
            while (!stopped) {
                int size = record.read(buffer, 0, buffer.length);
                if (size < 0) {
                    throw new IOException("AudioRecord.read returned " + size);
                }
                if (paused || stopped || size == 0) {
                    continue;
                }
                write(buffer, size);
                listener.onRecordProgress(buffer, size, vad ? volume(buffer, size) : -1);
            }
        } catch (Throwable e) {
            error = e;
        }
        try {
            record.stop();
        } catch (IllegalStateException ignored) {
            // never started recording
        }
        record.release();
        try {
            close();
        } catch (IOException e) {
            if (error == null) {
                error = e;
            }
        }
        if (error != null && !cancelled) {
            listener.onRecordError(new RecException(RecException.RECORD_FAILED, "recording failed", error));
        } else {
            listener.onRecordEnd(cancelled);
        }
    }

    /** RMS level of 16-bit little-endian samples in dB (0 for silence, about 90 at full scale) */
    static int volume(byte[] pcm, int size) {
        double sum = 0;
        int samples = size / 2;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return rms < 1 ? 0 : (int) Math.round(20 * Math.log10(rms));
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Ends the recording; the listener gets onRecordEnd(cancel) before this returns. The file is kept either way.
     */
    public void stop(boolean cancel) {
        cancelled = cancel;
        stopped = true;
        // the end reaches the listener before stop returns: a speech session drops its listener next
        Thread running = thread;
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
