/*
 * Sets volumes and autoplay when the given player becomes ready, based on the record view's
 * current step. Each state change is logged before the page-stopped check, so events are still
 * logged after stop. In RECORDING, the main audio drops to half volume, and the given player plays
 * only if the follow-read checkbox is ticked. In PREVIEW the main audio is at full volume, and in
 * COMPLETE it is at full volume while the given player is paused. Other states and steps do
 * nothing.
 */
package com.baijiahulian.maodou.course.question.view

import android.widget.CheckBox
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.COMPLETE
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.PREVIEW
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.RECORDING
import com.valdenix.maodou.poetry.PoetryResources
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Player

class ScoringPlayerListener(
    private val player: SimpleExoPlayer,
    private val recordView: QRecordView
): Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        LoganUtils.logInfo("QRecordView", "mAudioExoPlayer playWhenReady: $playWhenReady , playbackState: $playbackState")
        if (recordView.onPageStop) return
        when (playbackState) {
            3 -> { // 准备就绪
                when(recordView.currStep) {
                    RECORDING -> {
                        recordView.mAudioExoPlayer.volume = 0.5f
                        val followReadCb = recordView.findViewById<CheckBox>(PoetryResources.ViewIds.followReadCb)
                        player.playWhenReady = followReadCb.isChecked
                    }
                    PREVIEW -> recordView.mAudioExoPlayer.volume = 1f
                    COMPLETE -> {
                        recordView.mAudioExoPlayer.volume = 1f // 主音量
                        player.playWhenReady = false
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
