/*
 * The expected position and play state are fixed when the task is built. Each run compares
 * rightMainPlayer against them and, on a mismatch, seeks back to timeStamp and then starts or
 * pauses the player to match isPlaying. The view is looked up again by id at every access.
 */
package com.baijiahulian.maodou.course.question.v3.view

import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.R
import java.util.TimerTask

/**
 * 检查主视频的播放位置和播放状态，偏差超过 100ms 或状态不一致时重新定位
 */
class CheckMainVideoTimerTask(
    private val container: QVideoReadPoemContainerView,
    private val isPlaying: Boolean,
    private val timeStamp: Long
) : TimerTask() {

    override fun run() {
        // TimerTask.run executes on the Timer's background thread, so all view reads and player
        // calls are posted to the container's UI thread.
        container.post {
            LoganUtils.instance
                .logDebug(
                    "QVideoReadPoemContainerView",
                    "rightMainPlayer.currentPosition：${container.findViewById<AliyunVodPlayerView>(
                        R.id.rightMainPlayer
                    ).currentPosition} rightMainPlayer.isPlaying:${container.findViewById<AliyunVodPlayerView>(
                        R.id.rightMainPlayer
                    ).isPlaying}"
                )
            // With timeStamp 5000 the accepted window is 4900 to 5100 inclusive. A position of
            // 5150, or a playing player when isPlaying is false, triggers the correction.
            if ((container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).currentPosition <
                        timeStamp - 100) || (container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).currentPosition >
                        timeStamp + 100) || (container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).isPlaying != isPlaying)
            ) {
                LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "check come in")
                // seekTo takes an Int, so timeStamp is narrowed with toInt.
                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer)
                    .seekTo(timeStamp.toInt())

                if (isPlaying) {
                    container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).start()
                } else {
                    container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).pause()
                }
            }
        }
    }
}
