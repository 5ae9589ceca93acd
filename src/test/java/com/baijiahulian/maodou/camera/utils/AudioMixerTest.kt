package com.baijiahulian.maodou.camera.utils

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AudioMixerTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun failuresReachEachCallerUnderTheNameItListensTo() {
        val heard = mutableListOf<String>()
        // A recording that is not there fails before FFmpeg runs.
        runBlocking {
            AudioMixer.balanceVolume(File(folder.root, "none.wav").path, "x", -17.0, ".wav", object : AudioMixer.Callback {
                override fun onSuccess(path: String?) { heard.add("success $path") }
                override fun onFailure() { heard.add("failure") }
            })
        }
        assertEquals(listOf("failure"), heard)

        // A step FFmpeg could not run (there is no FFmpeg engine here) ends in onFailure of a DelayListener.
        val done = CountDownLatch(1)
        val audio = folder.newFile("a.wav").path
        AudioMixer.delayAudio(audio, 500L, File(folder.root, "d.wav").path, object : AudioMixer.DelayListener {
            override fun onSuccess(outPath: String) { heard.add("delayed $outPath"); done.countDown() }
            override fun onFailure() { heard.add("not delayed"); done.countDown() }
        })
        done.await(5, TimeUnit.SECONDS)
        assertEquals(listOf("failure", "not delayed"), heard)

        // A mix FFmpeg could not run gives no path, as the other steps do.
        assertEquals("", runBlocking { AudioMixer.mix(listOf(audio, audio), File(folder.root, "m.wav").path) })
    }
}
