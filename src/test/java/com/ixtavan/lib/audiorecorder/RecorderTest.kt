/*
 * Drives WavRecorder and Mp3Recorder against ToneSource, a shadowed microphone that serves 0.5 s
 * of tone (16000 bytes at 16 kHz, 16-bit, mono) and then silence. Progress callbacks collect
 * buffer sizes and volumes. record() stops once 32000 bytes have been served and then waits for
 * onRecordEnd. The tests check the WAV header against the summed sizes, the MPEG frame sync and
 * VAD volumes of the MP3 output, MP3 encoding without javax.sound, and that pause drops audio.
 */
package com.ixtavan.lib.audiorecorder

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.net.URLClassLoader
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class RecorderTest {
    private val source = ToneSource(16000)
    private val sizes = CopyOnWriteArrayList<Int>()
    private val volumes = CopyOnWriteArrayList<Int>()
    @Volatile private var ended = false
    private val listener = object : RecorderListener {
        override fun onRecordError(e: Throwable) = throw AssertionError(e)
        override fun onRecordProgress(buf: ByteArray, size: Int, volume: Int) {
            sizes.add(size); volumes.add(volume)
        }
        override fun onRecordEnd(isCancel: Boolean) { ended = true }
    }

    @Before
    fun setUp() = ShadowAudioRecord.setSource(source)

    private fun record(recorder: Recorder, vad: Boolean): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "rec" + recorder.fileType)
        recorder.start(file, vad, listener)
        // 32000 bytes is one second of 16 kHz 16-bit mono, so the file holds the whole 0.5 s tone
        // and at least 0.5 s of silence.
        waitUntil { source.served.get() >= 32000 }
        recorder.stop(false)
        waitUntil { ended }
        return file
    }

    @Test
    fun wavFileHasHeaderAndRecordedLength() {
        val file = record(WavRecorder(), false)
        val bytes = file.readBytes()
        val h = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val data = sizes.sum()
        assertTrue(data >= 32000)
        assertEquals("RIFF", String(bytes, 0, 4))
        // The RIFF chunk size is the file length minus 8: a 44-byte header plus the data, minus 8,
        // gives 36 + data.
        assertEquals(36 + data, h.getInt(4))
        assertEquals("WAVEfmt ", String(bytes, 8, 8))
        assertEquals(1, h.getShort(20).toInt())      // PCM
        assertEquals(1, h.getShort(22).toInt())      // mono
        assertEquals(16000, h.getInt(24))
        assertEquals(16, h.getShort(34).toInt())
        assertEquals("data", String(bytes, 36, 4))
        assertEquals(data, h.getInt(40))
        assertEquals(44 + data, bytes.size)
        assertEquals(setOf(-1), volumes.toSet())     // no VAD: volume not measured
    }

    @Test
    fun mp3FileIsMpegFramesWithVolumeOfTheToneAndSilence() {
        val bytes = record(Mp3Recorder(), true).readBytes()
        assertTrue(bytes.size > 1000)
        assertEquals(0xFF, bytes[0].toInt() and 0xFF)           // MPEG frame sync
        assertEquals(0xE0, bytes[1].toInt() and 0xE0)
        assertTrue(volumes.first() in 70..80)                   // 8000 peak sine is about 75 dB
        // The last progress buffer falls in the silence after the tone, so its volume is 0.
        assertEquals(0, volumes.last())
    }

    /** The MP3 encoder runs where javax.sound is missing, as on Android's runtime. */
    @Test
    fun mp3EncodesWithoutJavaxSound() {
        // A class loader with no parent over the test classpath, so every class, Mp3Recorder's
        // dependencies included, is loaded again through the override that refuses javax.sound.
        val path = System.getProperty("java.class.path").split(File.pathSeparator).map { File(it).toURI().toURL() }
        val android = object : URLClassLoader(path.toTypedArray(), null) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> =
                if (name.startsWith("javax.sound.")) throw ClassNotFoundException(name) else super.loadClass(name, resolve)
        }
        val type = android.loadClass(Mp3Recorder::class.java.name)
        val recorder = type.getConstructor().newInstance()
        // Looks up each method by name alone. single() fails if the name is overloaded or absent,
        // and isAccessible opens private members.
        fun call(name: String, vararg args: Any) = type.declaredMethods.single { it.name == name }.apply { isAccessible = true }.invoke(recorder, *args)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "plain.mp3")
        call("open", file)
        // 32000 zero bytes is one second of silence. The file is still expected to start with a
        // frame sync.
        call("write", ByteArray(32000), 32000)
        call("close")
        val bytes = file.readBytes()
        assertEquals(0xFF, bytes[0].toInt() and 0xFF)
        assertEquals(0xE0, bytes[1].toInt() and 0xE0)
    }

    @Test
    fun pausedRecorderDropsAudioUntilResumed() {
        val recorder = WavRecorder()
        recorder.start(File(RuntimeEnvironment.getApplication().cacheDir, "paused.wav"), false, listener)
        waitUntil { sizes.size >= 2 }
        recorder.pause()
        val atPause = sizes.size
        val served = source.served.get()
        // 16000 more bytes is half a second of audio served while paused.
        waitUntil { source.served.get() >= served + 16000 }
        assertTrue(sizes.size <= atPause + 1)                  // at most the buffer being read
        recorder.resume()
        // Three callbacks past the pause point show that data flows again after resume.
        waitUntil { sizes.size >= atPause + 3 }
        recorder.stop(false)
        waitUntil { ended }
    }
}
