/*
 * Resumes a question in one of two ways. The error branch stores and plays errorUrl and parks
 * rightMainPlayer paused at timeStamp. It then arms a position check and starts the preview on the
 * next handler turn. The normal branch calls readyToPreview and schedules startPreview 2000 ms
 * later. When an error URL and a real timestamp are given, it also shows the main player and plays
 * it from timeStamp.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.R

class ReStartQuestionTask(
    private val container: QVideoReadPoemContainerView,
    private val errorUrl: String?,
    private val timeStamp: Long,
    private val isError: Boolean
) : Runnable {

    override fun run() {
        LoganUtils.instance.logDebug(
            "QVideoReadPoemContainerView",
            "reStartQuestion called errorUrl:$errorUrl  timeStamp:$timeStamp isError:$isError"
        )
        if (isError) {
            LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "错误场景")

            // This URL is stored before playback, so ErrPlayListener's idle retry replays the same
            // URL.
            container.currentErrorUrl = errorUrl
            container.playErrorUrl(errorUrl)

            container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).seekTo(timeStamp.toInt())
            container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).pause()
            //此处检查视频的位置
            container.checkMainVideoIsRightPosition(timeStamp, false)

            container.questionHandler?.postDelayed(
                {
                    container.startPreview()
                }, 0
            )
        } else {
            LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "非错误场景")
            container.readyToPreview()
            container.questionHandler?.postDelayed(
                {
                    container.startPreview()
                }, 2000
            )

            // -1 marks "no position", so both a non-empty URL and a real timestamp are needed
            // before the main player is resumed here.
            if (!errorUrl.isNullOrEmpty() && timeStamp != -1L) {
                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).visibility =
                    View.VISIBLE
                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer)
                    .seekTo(timeStamp.toInt())
                container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).start()
            }
        }
    }
}
