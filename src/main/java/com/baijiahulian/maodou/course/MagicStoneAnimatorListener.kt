/*
 * Drives the views around the magic stone Lottie animation: on start it either shows the limit
 * image or briefly pops an enlarged add badge, and on end it hides the magic stone group and asks
 * the activity to show the result. PoemScoreStore.isPaused picks between the limit and badge
 * paths, and the fast flag only changes the badge timing. All delayed work is posted through
 * activity.receiver, so nothing is scheduled while receiver is null.
 */
package com.baijiahulian.maodou.course

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.utils.PoemScoreStore
import com.valdenix.maodou.poetry.PoetryResources
import me.jessyan.autosize.utils.AutoSizeUtils

class MagicStoneAnimatorListener(
        private val activity: SessionActivity,
        private val fast: Boolean
) : Animator.AnimatorListener {

    override fun onAnimationEnd(animation: Animator) {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "magicStoneView onAnimationEnd() called")
        // The stone is pushed 50dp down at once and only reset to 0 inside the delayed block,
        // after the views are hidden.
        activity.findViewById<LottieAnimationView>(PoetryResources.id.magicStoneView).translationY = (AutoSizeUtils.dp2px(activity, 50f)).toFloat()
        // Runs 100 ms later; with a null receiver the views stay visible and showResult is never
        // called.
        activity.receiver?.postDelayed({
            // Detaching here means later runs of the same animation view no longer reach this
            // listener.
            activity.findViewById<LottieAnimationView>(PoetryResources.id.magicStoneView).removeAnimatorListener(this)
            activity.findViewById<View>(PoetryResources.id.magicStoneBg).visibility = View.GONE
            activity.findViewById<LottieAnimationView>(PoetryResources.id.magicStoneView).visibility = View.GONE
            activity.findViewById<ImageView>(PoetryResources.id.magicStoneLimit).visibility = View.GONE
            activity.findViewById<LottieAnimationView>(PoetryResources.id.magicStoneView).translationY = (AutoSizeUtils.dp2px(activity, 0f)).toFloat()
            //动画结束后
            activity.showResult()
        }, 100)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "onAnimationStart")
        // While paused only the limit image is shown and no badge timers are posted.
        if (PoemScoreStore.isPaused) {
            activity.findViewById<ImageView>(PoetryResources.id.magicStoneLimit).visibility = View.VISIBLE
            activity.findViewById<ImageView>(PoetryResources.id.magicStoneAdd).visibility = View.GONE
        } else {
            // first: how long the enlarged badge stays, second: delay before it shows
            val delayMs = if (fast) {
                // Fast path: the badge appears 100 ms after start and is hidden 1000 ms later, at
                // about 1100 ms.
                1000L to 100L
            } else {
                // Slow path: the badge appears 4000 ms after start and is hidden 500 ms later, at
                // about 4500 ms.
                500L to 4000L
            }
            activity.findViewById<ImageView>(PoetryResources.id.magicStoneLimit).visibility = View.GONE
            activity.receiver?.postDelayed(
                    {
                        activity.findViewById<ImageView>(PoetryResources.id.magicStoneAdd).visibility = View.VISIBLE
                        // The 1.3x scale is put back to 1x in the inner callback, just before the
                        // badge is hidden.
                        activity.findViewById<ImageView>(PoetryResources.id.magicStoneAdd).scaleX = 1.3f
                        activity.findViewById<ImageView>(PoetryResources.id.magicStoneAdd).scaleY = 1.3f
                        activity.receiver?.postDelayed(
                                {
                                    activity.findViewById<ImageView>(PoetryResources.id.magicStoneAdd).scaleX = 1f
                                    activity.findViewById<ImageView>(PoetryResources.id.magicStoneAdd).scaleY = 1f
                                    activity.findViewById<ImageView>(PoetryResources.id.magicStoneAdd).visibility = View.GONE
                                }
                                , delayMs.first)
                    }
                    , delayMs.second)
        }
    }
}
