/*
 * Keeps the current WavRecorder session in recorder: prepare starts one with its Recording as
 * listener, pause, resume and stop act on it or do nothing without one, and stop or a record error
 * clears it. The listener tracks the peak sample for maxAmplitude.
 */
package com.ixtavan.ei

import com.ixtavan.ei.common.utils.LoganUtils
import com.ixtavan.lib.audiorecorder.RecException
import com.ixtavan.lib.audiorecorder.RecorderListener
import com.ixtavan.lib.audiorecorder.WavRecorder
import java.io.File
import kotlin.math.abs

/**
 * One microphone recording at a time into a WAV file, from prepare until stop.
 */
object AudioRecorder {

    class Recording internal constructor(internal val wav: WavRecorder) : RecorderListener {
        @Volatile
        private var peak = 0

        /** Like MediaRecorder's: the largest sample since the last read. */
        val maxAmplitude: Int
            get() = peak.also { peak = 0 }

        override fun onRecordProgress(buf: ByteArray, size: Int, volume: Int) {
            var i = 0
            // Samples are 16-bit little-endian, low byte unsigned and high byte sign-extended:
            // 0x34,0x12 gives 4660, 0x00,0x80 gives -32768, counted as 32768; an odd last byte is
            // skipped.
            while (i + 1 < size) {
                val sample = abs((buf[i].toInt() and 0xff) or (buf[i + 1].toInt() shl 8))
                if (sample > peak) peak = sample
                i += 2
            }
        }

        override fun onRecordError(e: Throwable) {
            LoganUtils.logError("AudioRecorder", "record error: ${e.message}")
            // Only the current recording is cleared, so a late error from an older one leaves a
            // newer one in place.
            if (recorder === this) recorder = null
        }

        override fun onRecordEnd(isCancel: Boolean) {}
    }

    var recorder: Recording? = null
        private set

    fun isRecording() = recorder != null

    fun prepare(file: File?) {
        if (file == null || recorder != null) return
        val recording = Recording(WavRecorder())
        try {
            recording.wav.start(file, false, recording)
            // Assigned only after start returns, so a failed start leaves isRecording false.
            recorder = recording
        } catch (e: RecException) {
            LoganUtils.logError("AudioRecorder", "start failed: ${e.message}")
        }
    }

    fun pause() {
        recorder?.wav?.pause()
    }

    fun resume() {
        recorder?.wav?.resume()
    }

    fun stop() {
        recorder?.wav?.stop(false)
        recorder = null
    }
}
