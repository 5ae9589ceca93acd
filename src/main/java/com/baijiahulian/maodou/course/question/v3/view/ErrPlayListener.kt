/*
 * Listens to the container's error-video player. When that video ends, it shows leftMainCover,
 * cancels the check timer and stops errorPlayer. It then uses questionHandler to hide the error
 * view and resume rightMainPlayer. An idle state makes it replay container.currentErrorUrl.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.valdenix.maodou.poetry.R
import com.google.android.exoplayer2.Player

class ErrPlayListener(
    private val container: QVideoReadPoemContainerView
) : Player.EventListener {

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        LoganUtils.instance.logDebug(
            "QVideoReadPoemContainerView",
            "errorPlayer playWhenReady:$playWhenReady playbackState:$playbackState"
        )
        if (playbackState == Player.STATE_ENDED) {
            LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "错误视频播放器回调 STATE_ENDED")

            container.findViewById<ImageView>(R.id.leftMainCover).visibility = View.VISIBLE

            // This runs before the main player is restarted below, where the check task built with
            // isPlaying false would otherwise pause it again.
            container.cancelCheckTimer()
            container.errorPlayer?.playWhenReady = false
            // 错误视频结束后切回主视频继续播放
            container.questionHandler?.post {
                container.findViewById<CustomPlayerView>(R.id.leftErrorPlayer).visibility =
                    View.GONE

                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).visibility =
                    View.VISIBLE
                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).start()
            }
        }
        // This check runs on every idle callback, so each one starts another playErrorUrl with
        // whatever URL is currently stored.
        if (playbackState == Player.STATE_IDLE) {
            LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "错误视频播放器回调 STATE_IDLE")
            container.playErrorUrl(container.currentErrorUrl)
        }
    }
}
