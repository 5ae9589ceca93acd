/*
 * Exercises the one player that MediaUtil keeps, using Robolectric's media shadows. A new playMp3
 * releases the previous player. Network audio starts only after preparation. A file with no
 * registered media does not play. getMediaDuration works out length from file size and bit rate.
 * tearDown releases the player after every test because MediaUtil, not the test, holds it.
 */
package com.baijiahulian.maodou.utils

import android.media.MediaMetadataRetriever
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaUtilTest {

    /**
     * Releasing here stops a player left over from one test from carrying into the next.
     */
    @After
    fun tearDown() = MediaUtil.releasePlayer()

    @Test
    fun aNewPlayReleasesThePreviousPlayerAndItsCompletionListener() {
        // MediaInfo(3000, 0) means a 3000 ms track with no preparation delay, so a local file
        // starts at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sd/a.mp3"), MediaInfo(3000, 0))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sd/b.mp3"), MediaInfo(3000, 0))
        MediaUtil.playMp3("/sd/a.mp3", 0)
        val first = MediaUtil.getMediaPlayer() as TrackedMediaPlayer
        first.setOnCompletionListener { }
        assertTrue(first.isPlaying)

        MediaUtil.playMp3("/sd/b.mp3", 0)
        // The old player reaching END shows it was released, and its completion listener was
        // cleared as well.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).state)
        assertNull(first.completionListener)
        assertTrue(MediaUtil.getMediaPlayer()!!.isPlaying)

        MediaUtil.releasePlayer()
        assertNull(MediaUtil.getMediaPlayer())
    }

    @Test
    fun networkAudioStartsOncePreparedAndAMissingFileDoesNotPlay() {
        val url = "http://127.0.0.1/tone.mp3"
        // A 200 ms preparation delay means the player must not report playing until the looper has
        // advanced past it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(3000, 200))
        MediaUtil.playMp3(url, 2)
        assertFalse(MediaUtil.getMediaPlayer()!!.isPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(MediaUtil.getMediaPlayer()!!.isPlaying)

        // No media info is registered for this path, so the player that getMediaPlayer returns is
        // not playing.
        MediaUtil.playMp3("/sd/missing.mp3", 0)
        assertFalse(MediaUtil.getMediaPlayer()!!.isPlaying)
    }

    @Test
    fun durationComesFromTheFileSizeAndItsBitRate() {
        // 16000 bytes is 128000 bits, and at 128000 bit/s that gives 1000 ms. A path with no file
        // gives 0.
        val file = File.createTempFile("voice", ".mp3").apply { writeBytes(ByteArray(16000)) }
        ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_BITRATE, "128000")
        assertEquals(1000L, MediaUtil.getMediaDuration(file.path))
        assertEquals(0L, MediaUtil.getMediaDuration(File(file.parent, "none.mp3").path))
    }
}
