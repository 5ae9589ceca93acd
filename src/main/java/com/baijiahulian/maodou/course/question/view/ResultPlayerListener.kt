/*
 * Starts the given player and, after a delay, the view's resultAudioExoPlayer. On the ready state
 * the given player plays, and on the ended state the audio player is paused. All events are
 * skipped once the page is stopped, and errors are only logged.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.PoetryResources
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.Player

class ResultPlayerListener(
    private val player: SimpleExoPlayer,
    private val recordView: QRecordView
) : Player.EventListener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (recordView.onPageStop) return
        when (playbackState) {
            3 -> { // 准备就绪
                player.playWhenReady = true
                // resultAudioExoPlayer.playWhenReady = true runs 1200 ms after the ready state. If
                // resultAudioExoPlayer is null by then, nothing happens.
                recordView.findViewById<PlayerView>(PoetryResources.ViewIds.recordVideoView).postDelayed({
                    recordView.resultAudioExoPlayer?.playWhenReady = true
                }, 1200)
            }
            4 -> recordView.resultAudioExoPlayer?.playWhenReady = false // 播放结束
            else -> {}
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        LoganUtils.logInfo("QRecordView", "onPlayerError: $error")
    }

}
