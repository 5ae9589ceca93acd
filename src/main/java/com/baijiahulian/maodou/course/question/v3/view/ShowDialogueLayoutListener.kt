/*
 * Listens to the dialogue layout's show animation. On start it hides
 * container.transparentLeftTopView if there is one. On end it restores rightMainPlayer's z to
 * container.currentMainVideoZ and calls playSignalLottie(false). The repeat and cancel callbacks
 * only log. Under Animator's contract, a cancelled animation still reaches onAnimationEnd, so the
 * restore runs in that case too.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.view.View
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.valdenix.maodou.poetry.R

class ShowDialogueLayoutListener(private val container: QVideoReadPoemContainerView) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator) {
        LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationRepeat")
    }

    override fun onAnimationEnd(animation: Animator) {
        LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationEnd")
        container.findViewById<AliyunVodPlayerView>(R.id.rightMainPlayer).z =
            container.currentMainVideoZ

        container.playSignalLottie(false)
    }

    override fun onAnimationCancel(animation: Animator) {
        LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationCancel")
    }

    override fun onAnimationStart(animation: Animator) {
        LoganUtils.instance.logDebug("QVideoReadPoemContainerView", "showDialogueLayout onAnimationStart")

        container.transparentLeftTopView?.let {
            it.visibility = View.GONE
        }
        LoganUtils.instance.logDebug(
            "QVideoReadPoemContainerView",
            "showDialogueLayout transparentLeftTopView:${container.transparentLeftTopView}"
        )
    }
}
