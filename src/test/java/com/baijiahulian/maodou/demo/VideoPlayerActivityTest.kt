/*
 * Checks lyric parsing in LrcUtil, and checks that VideoPlayerActivity requests its video and
 * fills a LyricView from the lyric file. The player test sends plain HTTP through a MockWebServer
 * by setting the JVM proxy properties. tearDown clears those properties before shutting the server
 * down, so later tests do not route through a dead port. The server's only queued answer is a 404,
 * so the test checks the request line, not playback.
 */
package com.baijiahulian.maodou.demo

import android.os.Looper
import com.ixtavan.ei.common.widget.lyricview.LrcRow
import com.ixtavan.ei.common.widget.lyricview.LrcUtil
import com.ixtavan.ei.common.widget.lyricview.LyricView
import com.valdenix.maodou.poetry.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoPlayerActivityTest {

    /** Stands between the player and the sample video's host, which the code names outright. */
    private val proxy = MockWebServer().apply { enqueue(MockResponse().setResponseCode(404)) }

    @After
    fun tearDown() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        proxy.shutdown()
    }

    @Test
    fun lrcRowsComeInTimeOrderWithoutTheUntimedLines() {
        val rows = LrcUtil.parseAssetFile(RuntimeEnvironment.getApplication(), "test.lrc")
        assertEquals(listOf(0L, 3000L, 6000L, 9000L, 12000L, 18000L), rows.map { it.time })
        assertEquals(LrcRow(18000, "低头思故乡"), rows.last())
        // LrcUtil.parse must order rows by time whatever their order in the text and turn tags
        // into milliseconds ([00:01.25] is 1250, [01:05] is 65000). It drops a line with no tag
        // and leaves a without its leading space.
        assertEquals(listOf(LrcRow(1250, "a"), LrcRow(65000, "b")), LrcUtil.parse("[01:05]b\n[00:01.25] a\nplain"))
    }

    @Test
    fun playerAsksForTheVideoAndTheLyricFollowsItsPosition() {
        System.setProperty("http.proxyHost", proxy.hostName)
        System.setProperty("http.proxyPort", proxy.port.toString())
        val activity = Robolectric.buildActivity(VideoPlayerActivity::class.java).setup().get()

        // Through a proxy the request line carries the full URL, so finding the path in it shows
        // the player asked for that video. takeRequest waits up to ten seconds and returns null on
        // timeout, which the !! turns into a failure.
        assertTrue(proxy.takeRequest(10, TimeUnit.SECONDS)!!.requestLine.contains("/Video/2019/03/19/mp4/190319212559089721.mp4"))
        val lyric = activity.findViewById<LyricView>(R.id.lyricView)
        // The lyric text arrives asynchronously, so the loop idles the main looper every 10 ms for
        // up to five seconds until text appears.
        val until = System.currentTimeMillis() + 5000
        while (lyric.text.isEmpty() && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("静夜思", lyric.text.toString())

        lyric.updateTime(12500)
        assertEquals("低头思故乡", lyric.text.toString())
    }
}
