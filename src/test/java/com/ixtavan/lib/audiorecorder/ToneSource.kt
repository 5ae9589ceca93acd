package com.ixtavan.lib.audiorecorder

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin

/** Microphone of the tests: a 440 Hz tone for toneBytes of 16 kHz 16-bit PCM, then silence, at 20x real time. */
class ToneSource(private val toneBytes: Int) : ShadowAudioRecord.AudioRecordSource {
    val served = AtomicInteger()

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        Thread.sleep(5)
        val at = served.get() / 2
        for (i in 0 until sizeInBytes / 2) {
            val s = if ((at + i) * 2 < toneBytes) (8000 * sin(2 * Math.PI * 440 * (at + i) / 16000)).toInt() else 0
            audioData[offsetInBytes + 2 * i] = s.toByte()
            audioData[offsetInBytes + 2 * i + 1] = (s shr 8).toByte()
        }
        served.addAndGet(sizeInBytes)
        return sizeInBytes
    }
}

/** Runs the main looper until done() holds, for at most 10 s of real time. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
