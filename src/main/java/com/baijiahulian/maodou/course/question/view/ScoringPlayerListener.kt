package com.baijiahulian.maodou.course.question.view

import android.widget.CheckBox
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.COMPLETE
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.PREVIEW
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.RECORDING
import com.valdenix.maodou.poetry.PoetryResources
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ae
import com.google.android.exoplayer2.x

/**
 * When player becomes ready, mAudioExoPlayer gets 0.5f in RECORDING and 1f in PREVIEW and
 * COMPLETE.
 */
class ScoringPlayerListener(
    private val player: ae,
    private val recordView: QRecordView
): x.a {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // This is logged before the onPageStop check, so state changes after stop still appear in
        // the log.
        LoganUtils.logInfo("QRecordView", "mAudioExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
        if (recordView.onPageStop) return
        when (playbackState) {
            3 -> { // 准备就绪
                when(recordView.currStep) {
                    RECORDING -> {
                        recordView.mAudioExoPlayer.a(0.5f)
                        val followReadCb = recordView.findViewById<CheckBox>(PoetryResources.ViewIds.followReadCb)
                        // While recording, the follow-read checkbox decides the value passed to
                        // player. COMPLETE always passes false.
                        player.a(followReadCb.isChecked)
                    }
                    PREVIEW -> recordView.mAudioExoPlayer.a(1f)
                    COMPLETE -> {
                        recordView.mAudioExoPlayer.a(1f) // 主音量
                        player.a(false)
                    }
                    else -> {}
                }
            }
            else -> {}
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        LoganUtils.logInfo("QRecordView", "onPlayerError: $error")
    }
}
