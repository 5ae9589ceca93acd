/*
 * Starts the side MV for one PageLayout on the container's mvPlayer. It skips when that URL is
 * already the current source. Otherwise it shows the player, white frame and cover, and prepares
 * the locally cached file. It also sets the repeat mode from playType and attaches a state
 * listener and a first-frame listener. The companion maps remember the listeners added to each
 * player, so a later run removes them before adding new ones. This keeps at most one of each from
 * this class per player. The cover is hidden one second after the first frame renders.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.manager.ResourceManager
import com.baijiahulian.maodou.course.v3.PageLayout
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.valdenix.maodou.poetry.PoetryResources
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import java.io.File
import java.lang.ref.WeakReference
import java.util.WeakHashMap

internal class PlayMvVideoRunnable(private val container: QVideoReadPoemContainerView, private val layout: PageLayout) : Runnable {
    private companion object {
        // Listeners last added to each player, so a later run can replace them.
        private val playerListeners = WeakHashMap<Player, WeakReference<Player.EventListener>>()
        /**
         * Weak keys let an entry disappear once its player is collected, and the map holds each
         * listener only weakly, so the player itself keeps the listener alive.
         */
        private val videoListeners = WeakHashMap<Player, WeakReference<VideoListener>>()
    }

    override fun run() {
        // currentPlayingSource is set only when the file exists, so a missing file leaves the
        // guard open and a later run tries again.
        if (container.currentPlayingSource == layout.videoUrl) {
            LoganUtils.logDebug("QVideoReadPoemContainerView", "当前MV已经开始播放")
            return
        }
        // A null result means nothing is cached for this URL. The player, frame and cover below
        // are still made visible, and only the log in the else branch runs.
        var mvFile: File? = ResourceManager.getFile(layout.videoUrl)
        container.findViewById<CustomPlayerView>(PoetryResources.ViewIds.rightMvPlayer).visibility =
            View.VISIBLE
        container.findViewById<ImageView>(PoetryResources.ViewIds.whiteContainerImageView).visibility = View.VISIBLE
        container.findViewById<ImageView>(PoetryResources.ViewIds.mvCover).visibility = View.VISIBLE
        if (mvFile != null) {
            LoganUtils.logDebug(
                "QVideoReadPoemContainerView", "startPlayMvVideo " + mvFile.absolutePath
            )
            if (container.mvPlayer != null) {
                // playWhenReady is set before prepare, so playback begins as soon as the new
                // source is ready.
                container.mvPlayer!!.playWhenReady = true
            }
            container.currentPlayingSource = layout.videoUrl
            if (container.mvPlayer != null) {
                container.mvPlayer!!.prepare(container.createTestSource(mvFile.absolutePath))
            }
            // Value 2 loops the MV and 1 plays it once. Any other value leaves the repeat mode
            // from an earlier run unchanged.
            if (layout.playType == 2) {
                LoganUtils.logDebug(
                    "QVideoReadPoemContainerView",
                    "mv 循环播放"
                )
                if (container.mvPlayer != null) {
                    container.mvPlayer!!.repeatMode = Player.REPEAT_MODE_ALL
                }
            } else if (layout.playType == 1) {
                LoganUtils.logDebug(
                    "QVideoReadPoemContainerView",
                    "mv 停在最后一帧"
                )
                if (container.mvPlayer != null) {
                    container.mvPlayer!!.repeatMode = Player.REPEAT_MODE_OFF
                }
            }
            if (container.mvPlayer != null) {
                // Removes the listener from the previous run first, because otherwise every run
                // would add another state listener to the same player.
                playerListeners[container.mvPlayer!!]?.get()?.let { container.mvPlayer!!.removeListener(it) }
                container.mvPlayer!!.addListener(object : Player.EventListener {
                    override fun onPlayerStateChanged(
                        playWhenReady: Boolean,
                        playbackState: Int
                    ) {
                        LoganUtils.logDebug(
                            "QVideoReadPoemContainerView",
                            "mvPlayer playWhenReady:$playWhenReady playbackState:$playbackState"
                        )
                        // Stores the raw ExoPlayer state constant for the container to read.
                        container.mvPlaybackState = playbackState
                    }
                }.also { playerListeners[container.mvPlayer!!] = WeakReference(it) })
            }
            if (container.mvPlayer != null) {
                videoListeners[container.mvPlayer!!]?.get()?.let { container.mvPlayer!!.removeVideoListener(it) }
                container.mvPlayer!!.addVideoListener(object : VideoListener {
                    override fun onRenderedFirstFrame() {
                        super.onRenderedFirstFrame()
                        LoganUtils.logDebug("QVideoReadPoemContainerView", "mv 第一帧完成")
                        // Waits 1000 ms after the first frame before hiding the cover; with a null
                        // questionHandler the cover stays.
                        container.questionHandler?.postDelayed(
                            object : Runnable {
                                override fun run() {
                                    container.findViewById<ImageView>(PoetryResources.ViewIds.mvCover).visibility =
                                        View.GONE
                                }
                            }, 1000L)
                    }
                }.also { videoListeners[container.mvPlayer!!] = WeakReference(it) })
            }
        } else {
            LoganUtils.logDebug("QVideoReadPoemContainerView", "mv文件不存在")
        }
    }

}
