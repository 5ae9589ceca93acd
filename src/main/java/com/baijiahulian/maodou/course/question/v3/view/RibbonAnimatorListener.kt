/*
 * Logs each animation event under the poem view's tag, and when the animation ends it calls the
 * view's doNext, which sends the skip-to-next message carrying the mixing bundle.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.v3.view.QVideoReadPoemView.Companion.TAG

class RibbonAnimatorListener constructor(private var view: QVideoReadPoemView) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
        LoganUtils.logDebug(TAG, "onAnimationRepeat")
    }

    override fun onAnimationEnd(animation: Animator) {
        LoganUtils.logDebug(TAG, "onAnimationEnd")
        view.doNext()
    }

    override fun onAnimationCancel(animation: Animator) {
        LoganUtils.logDebug(TAG, "onAnimationCancel")
    }

    override fun onAnimationStart(animation: Animator) {
        LoganUtils.logDebug(TAG, "onAnimationStart")
    }
}
