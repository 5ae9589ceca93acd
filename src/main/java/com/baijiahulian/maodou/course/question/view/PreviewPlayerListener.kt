/*
 * Keeps the view's main audio player in step with a preview player and drives recording from it,
 * ignoring every event once the page is stopped. When the preview becomes ready during RECORDING,
 * the audio rewinds to zero, the recorder view is shown and recording starts. In PREVIEW or
 * COMPLETE, the audio seeks to the preview's position instead. When the preview ends during
 * RECORDING, the audio is paused and the recorder is stopped.
 */
package com.baijiahulian.maodou.course.question.view

import android.view.View
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.COMPLETE
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.PREVIEW
import com.baijiahulian.maodou.course.question.view.QRecordView.Companion.Step.RECORDING
import com.baijiahulian.maodou.view.AudioRecorderView
import com.valdenix.maodou.poetry.PoetryResources
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Player

class PreviewPlayerListener(
    private val player: SimpleExoPlayer,
    private val recordView: QRecordView
): Player.EventListener {
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        if (recordView.onPageStop) return
        when (playbackState) {
            3 -> // 准备就绪
                when(recordView.currStep) {
                    RECORDING -> {
                        recordView.mAudioExoPlayer.seekTo(0L) // 恢复定位0
                        recordView.findViewById<AudioRecorderView>(PoetryResources.ViewIds.audioRecorderView).apply {
                            visibility = View.VISIBLE
                        }
                        recordView.startRecordWorks()
                    }
                    // Each time the preview reaches the ready state, the audio jumps to the
                    // preview's current position, so the two stay aligned.
                    PREVIEW, COMPLETE -> recordView.mAudioExoPlayer.seekTo(player.currentPosition)
                    else -> {}
                }
            4 -> if (recordView.currStep == RECORDING) { // 播放结束
                recordView.mAudioExoPlayer.playWhenReady = false // 停止播放
                recordView.findViewById<AudioRecorderView>(PoetryResources.ViewIds.audioRecorderView).stopRecord()
            }
            else -> {}
        }
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        LoganUtils.logInfo("QRecordView", "onPlayerError: $error")
    }
}
