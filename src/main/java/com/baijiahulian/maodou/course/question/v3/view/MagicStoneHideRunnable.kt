/*
 * Hides the magic-stone overlay at once when run. It drops every animator listener on the Lottie
 * view, hides the background, animation, add and limit views, and then calls
 * container.doGoneWhenMagicLottieFinished(). These are the same steps as
 * MagicStoneAnimatorListener's delayed cleanup, except that it removes all listeners rather than
 * one.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.valdenix.maodou.poetry.PoetryResources

internal class MagicStoneHideRunnable(private val container: QVideoReadPoemContainerView) : Runnable {
    override fun run() {
        container.findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneView).removeAllAnimatorListeners()
        container.findViewById<View>(PoetryResources.ViewIds.magicStoneBg).visibility = View.GONE
        container.findViewById<LottieAnimationView>(PoetryResources.ViewIds.magicStoneView).visibility = View.GONE
        container.findViewById<ImageView>(PoetryResources.ViewIds.magicStoneAdd).visibility = View.GONE
        container.findViewById<ImageView>(PoetryResources.ViewIds.magicStoneLimit).visibility = View.GONE
        container.doGoneWhenMagicLottieFinished()
    }
}
