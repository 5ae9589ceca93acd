/*
 * Runs the speech evaluator end to end under Robolectric. ToneSource acts as the microphone,
 * serving 1.5 s of tone and then silence, and most tests point HttpSettings at an EvaluationServer
 * started on loopback. The listener asserts that each callback runs on the main looper, then
 * records the callback name, the results, the error codes and the request id. Tests cover a normal
 * stop, the VAD timeout, the 300-second cap, a service error code, a missing URL, a missing
 * permission, a server that never answers, and cancel.
 */
package com.ixtavan.lib.speech

import android.Manifest
import android.os.Looper
import com.ixtavan.lib.audiorecorder.ToneSource
import com.ixtavan.lib.audiorecorder.waitUntil
import com.ixtavan.lib.speech.config.SpeechConfig
import com.ixtavan.lib.speech.http.HttpSettings
import com.ixtavan.lib.speech.listener.EvaluationListener
import com.ixtavan.lib.speech.result.SpeechResult
import com.ixtavan.lib.speech.server.EvaluationServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeechEvaluationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val source = ToneSource(48000)   // 1.5 s of tone: enough for five words
    private var server: EvaluationServer? = null
    private val calls = mutableListOf<String>()
    private val results = mutableListOf<SpeechResult>()
    private val errors = mutableListOf<Int>()
    private var requestId = ""

    private val listener = object : EvaluationListener {
        fun onMain(call: String) {
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            calls.add(call)
        }
        override fun onBeginOfSpeech(id: String) { onMain("begin"); requestId = id }
        override fun onVolumeChanged(volume: Int, data: ByteArray) = onMain("volume")
        override fun onEndOfSpeech() = onMain("end")
        override fun onResult(result: SpeechResult, isLast: Boolean) { onMain("result"); results.add(result) }
        override fun onError(error: SpeechError) { onMain("error"); errors.add(error.code) }
    }

    @Before
    fun setUp() {
        ShadowAudioRecord.setSource(source)
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        SpeechSdk.init(app, "test-app")
    }

    @After
    fun tearDown() {
        // Only tests that started an EvaluationServer have one to stop.
        server?.stop(1000)
    }

    /**
     * VAD and detail info are on in every test; vadTimeout is 0.0 unless a test passes one.
     */
    private fun evaluator(vadTimeout: Double = 0.0) = SpeechSdk.createEvaluator(
        SpeechConfig.newBuilder().setAudioFilePath(File(app.cacheDir, "eval.wav").path)
            .enableVad(true).enableDetailInfo(true).setVadTimeout(vadTimeout).build()
    )

    /** Starts an evaluation and returns once the microphone has given that many bytes. */
    private fun evaluating(text: String, bytes: Int, vadTimeout: Double = 0.0) = evaluator(vadTimeout).also {
        // evaluate returns 0 when the start is accepted. Failures after that, such as a missing
        // URL, arrive through onError.
        assertEquals(0, it.evaluate(text, 0.0, listener))
        waitUntil { source.served.get() >= bytes }
    }

    private fun startStandIn() {
        server = EvaluationServer.startOnLoopback()
        HttpSettings.setServerUrl(server!!.url())
    }

    @Test
    fun shortRecordingGetsFinalResultForTheTextOnMainThread() {
        startStandIn()
        // 64000 bytes is 2 s at 32000 bytes per second: the 1.5 s tone plus 0.5 s of silence
        // before the stop.
        val evaluator = evaluating("春眠不觉晓。", 64000)
        evaluator.stopEvaluating()
        waitUntil { results.isNotEmpty() }

        val result = results.single()
        assertTrue(result.isFinal)
        assertEquals("春眠不觉晓。", result.baseInfo.textContent)
        // Six characters give five words: the final 。 is expected to produce no word.
        assertEquals(listOf("春", "眠", "不", "觉", "晓"), result.wordInfos.map { it.baseInfo.textContent })
        assertTrue(result.wordInfos.all { it.baseInfo.score > 0 })
        assertEquals(100, result.integrity)
        // 150 frames over 1.5 s means 10 ms per frame.
        assertEquals(150, result.baseInfo.frameRange.end)     // the tone ends after 1.5 s
        assertEquals(listOf("begin", "volume"), calls.take(2))
        assertTrue(calls.contains("end"))
        assertEquals(36, requestId.length)                     // the request id, not the request JSON
        assertFalse(evaluator.isEvaluating)
    }

    @Test
    fun serviceEndsAfterVadTimeoutOfSilenceAndRecordingStops() {
        startStandIn()
        val evaluator = evaluating("春眠不觉晓", 0, vadTimeout = 0.5)
        waitUntil { results.isNotEmpty() }
        assertTrue(results.single().isFinal)
        // 1.5 s of tone, then the service heard 0.5 s of silence
        assertTrue(source.served.get() >= 64000)
        waitUntil { !evaluator.isEvaluating }
        // Two reads 200 ms apart must match, showing that the microphone is no longer read after
        // the evaluation ends.
        Thread.sleep(200)
        val served = source.served.get()
        Thread.sleep(200)
        assertEquals(served, source.served.get())
    }

    @Test
    fun recordingStopsByItselfAfter300Seconds() {
        startStandIn()
        evaluating("春眠不觉晓", 64000)
        // The cap is expected to follow the main looper's clock: no end at 299 s, then an end and
        // a final result once the clock reaches 300 s.
        ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS)
        assertFalse(calls.contains("end"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        waitUntil { results.isNotEmpty() }
        assertTrue(calls.contains("end") && results.single().isFinal)
    }

    @Test
    fun serviceErrorCodeReachesListener() {
        startStandIn()
        // A text made only of 。 leaves nothing to evaluate.
        evaluating("。", 0)
        waitUntil { errors.isNotEmpty() }
        assertEquals(listOf(4001), errors)     // the stand-in's "no text to evaluate"
    }

    @Test
    fun withoutServiceUrlStartReportsError3002() {
        // With no server URL, evaluate still returns 0 and the failure comes through onError.
        HttpSettings.setServerUrl(null)
        val evaluator = evaluating("春眠不觉晓", 0)
        waitUntil { errors.isNotEmpty() }
        assertEquals(listOf(3002), errors)
        assertFalse(evaluator.isEvaluating)
    }

    @Test
    fun withoutMicrophonePermissionStartReturns2001() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        assertEquals(2001, evaluator().evaluate("春眠不觉晓", 0.0, listener))
        // No byte was read, so the permission check happens before recording starts.
        assertEquals(0, source.served.get())
    }

    @Test
    fun serviceSilentAfterStopGivesError3002() {
        // A bound socket that never accepts: connections wait in its backlog of 50, but no reply
        // ever comes back.
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { silent ->
            HttpSettings.setServerUrl("ws://127.0.0.1:${silent.localPort}/evaluate")
            val evaluator = evaluating("春眠不觉晓", 16000)
            evaluator.stopEvaluating()
            waitUntil { calls.contains("end") }
            // After the stop, the test expects error 3002 once the main looper clock has moved 3 s
            // with no answer.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
            waitUntil { errors.isNotEmpty() }
            assertEquals(listOf(3002), errors)
            assertFalse(evaluator.isEvaluating)
        }
    }

    @Test
    fun cancelStopsRecordingAndReportsNoResult() {
        startStandIn()
        val evaluator = evaluating("春眠不觉晓", 16000)
        evaluator.cancelEvaluating()
        // The first 100 ms lets the recording loop see the cancel; reads must then stay flat for
        // 500 ms.
        Thread.sleep(100)
        val served = source.served.get()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(served, source.served.get())
        // Cancel reports neither a result nor an error.
        assertTrue(results.isEmpty() && errors.isEmpty())
        assertFalse(evaluator.isEvaluating)
    }
}
