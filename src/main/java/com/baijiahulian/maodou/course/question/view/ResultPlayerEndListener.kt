/*
 * Watches a result player and, unless the page is stopped, sets its playWhenReady to false once
 * playback reaches the ended state (4), so it stays idle until told to play again. The ready state
 * (3) does nothing, and errors are only logged.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Player

class ResultPlayerEndListener(
    private val player: SimpleExoPlayer,
    private val recordView: QRecordView
): Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (recordView.onPageStop) return
        when (playbackState) {
            3 -> {
            }
            4 -> player.playWhenReady = false // 播放停止
            else -> {}
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        LoganUtils.logInfo("QRecordView", "onPlayerError: $error")
    }
}
