/*
 * Plays a remote progressive video in an ExoPlayer view and shows a lyric view driven by the
 * player's position. onCreate builds and prepares the player, loads lyrics from an asset, then
 * polls the position once per second. onDestroy stops polling and releases the player.
 */
package com.baijiahulian.maodou.demo

import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.ei.common.widget.lyricview.LrcUtil
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import kotlinx.android.synthetic.main.activity_video_player.*
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class VideoPlayerActivity : AppCompatActivity() {
    /**
     * A single background thread ticks the lyric sync; it is stopped in onDestroy.
     */
    private val executor = Executors.newScheduledThreadPool(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        val player = SimpleExoPlayer.Builder(this).build().apply {
            playWhenReady = true
        }
        playView.player = player

        // The stream is fetched over plain HTTP by the data source factory below.
        val mediaUri = Uri.parse("http://vfx.mtime.cn/Video/2019/03/19/mp4/190319212559089721.mp4")
        val mediaSource = ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("user-agent"))
            .createMediaSource(mediaUri)

        player.prepare(mediaSource)


        // Lyrics come from the bundled "test.lrc" asset, parsed before the sync timer starts.
        lyricView.setLrcData(LrcUtil.parseAssetFile(this, "test.lrc"))

        // The tick runs off the main thread, so the view update is posted back to the UI thread,
        // first at once and then every second.
        executor.scheduleAtFixedRate({
            runOnUiThread { lyricView.updateTime(player.currentPosition) }
        }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Polling is stopped before the player is released, and the view drops its player reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        executor.shutdown()
        playView.player?.release()
        playView.player = null
    }
}
