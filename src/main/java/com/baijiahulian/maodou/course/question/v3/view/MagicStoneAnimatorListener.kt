/*
 * Drives the magic-stone overlay around one run of its Lottie animation in the poem container.
 * When the animation starts, it shows or hides the limit badge depending on
 * PoemScoreStore.isPaused. One second after the animation ends, a runnable posted on the
 * container's questionHandler detaches this listener and hides the background, animation, add and
 * limit views. It then calls container.doGoneWhenMagicLottieFinished(). Repeat and cancel
 * callbacks do nothing.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.valdenix.maodou.poetry.PoetryResources

class MagicStoneAnimatorListener(private val container: QVideoReadPoemContainerView) : Animator.AnimatorListener {


    override fun onAnimationStart(animation: Animator) {
        LoganUtils.logDebug("QVideoReadPoemContainerView", "onAnimationStart")
        // While paused, the limit badge replaces the add badge. Otherwise only the limit badge is
        // hidden, and the add badge keeps whatever visibility it already had.
        if (PoemScoreStore.isPaused) {
            container.findViewById<View>(PoetryResources.ViewIds.magicStoneLimit).visibility = View.VISIBLE
            container.findViewById<View>(PoetryResources.ViewIds.magicStoneAdd).visibility = View.GONE
        } else {
            container.findViewById<View>(PoetryResources.ViewIds.magicStoneLimit).visibility = View.GONE
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        LoganUtils.logDebug("QVideoReadPoemContainerView", "magicStoneView onAnimationEnd() called")
        // With a null questionHandler nothing is posted, so the overlay stays up and this listener
        // stays attached.
        container.questionHandler?.postDelayed(
            object: Runnable{
            override fun run() {
                // Inside the anonymous Runnable, plain this would be the Runnable, so the labelled
                // this is needed to remove the listener itself.
                container.findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneView)
                    .removeAnimatorListener(this@MagicStoneAnimatorListener)
                container.findViewById<View>(PoetryResources.ViewIds.magicStoneBg).visibility = View.GONE
                container.findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneView).visibility = View.GONE
                container.findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAdd).visibility = View.GONE
                container.findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimit).visibility = View.GONE
                container.doGoneWhenMagicLottieFinished()
            }
        }, 1000)

    }

    override fun onAnimationCancel(animation: Animator) {
    }
}
