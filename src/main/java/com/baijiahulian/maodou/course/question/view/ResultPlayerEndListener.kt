package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ae
import com.google.android.exoplayer2.x

/**
 * Reacts only to the end state. The ready state is a no-op, and events after onPageStop are
 * ignored.
 */
class ResultPlayerEndListener(
    private val player: ae,
    private val recordView: QRecordView
): x.a {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (recordView.onPageStop) return
        when (playbackState) {
            3 -> {
            }
            4 -> player.a(false) // 播放停止
            else -> {}
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        LoganUtils.logInfo("QRecordView", "onPlayerError: $error")
    }
}
