/*
 * Most public methods are aliases of three private moves. enter slides in from one screen width to
 * the right, exit slides out one width to the left, and move takes any start and end offset and
 * alpha. The others are scale pulses, a shake and an immediate reset. move cancels the view's
 * running property animation and jumps to the start values before animating, so calls on the same
 * view replace each other instead of queueing. Every animation lasts 300 ms except shake, which
 * computes its own length.
 */
package com.baijiahulian.maodou.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View
import android.view.animation.DecelerateInterpolator

/**
 * View animations of the question, dialog and radio screens. Moves are given in screen widths
 * (x) and heights (y) relative to the view's own place; the listener hears start and end.
 */
object AnimationUtils {
    /**
     * Used by move, scaleView and playAnimation. shake sets its own duration.
     */
    private const val DURATION = 300L

    /**
     * A new adapter is made for each animation. With a null listener, both callbacks do nothing.
     */
    private fun listen(listener: AnimationListener?) = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            listener?.onAnimStart()
        }

        override fun onAnimationEnd(animation: Animator) {
            listener?.onAnimEnd()
        }
    }

    /**
     * Offsets are fractions of the display, not of the view. For example, fromX 1 on a
     * 1080-pixel-wide screen starts the view 1080 px to the right of its layout place. Alpha
     * defaults to 1, so plain slides stay opaque.
     */
    private fun move(
        view: View, fromX: Float, toX: Float, fromY: Float, toY: Float, fromAlpha: Float = 1f, toAlpha: Float = 1f,
        listener: AnimationListener? = null, interpolator: TimeInterpolator = DecelerateInterpolator()
    ) {
        val metrics = view.resources.displayMetrics
        // Stops an earlier animation on this view, so its later frames don't overwrite the new
        // start values.
        view.animate().cancel()
        // The start values are set directly, so the view jumps there before the animation begins.
        view.translationX = fromX * metrics.widthPixels
        view.translationY = fromY * metrics.heightPixels
        view.alpha = fromAlpha
        // view.animate() returns the view's one shared animator. setListener therefore replaces
        // any earlier listener, and only the latest caller hears start and end.
        view.animate().translationX(toX * metrics.widthPixels).translationY(toY * metrics.heightPixels).alpha(toAlpha)
            .setDuration(DURATION).setInterpolator(interpolator).setListener(listen(listener)).start()
    }

    /**
     * Moves horizontally only, from one screen width right to the view's place. The interpolator
     * defaults to decelerate.
     */
    private fun enter(view: View, listener: AnimationListener?, interpolator: TimeInterpolator = DecelerateInterpolator()) =
        move(view, 1f, 0f, 0f, 0f, listener = listener, interpolator = interpolator)

    /**
     * Moves from the view's place to one screen width left, always with move's default decelerate
     * interpolator.
     */
    private fun exit(view: View, listener: AnimationListener?) = move(view, 0f, -1f, 0f, 0f, listener = listener)

    /**
     * Every method down to animateWithInterpolator is another name for enter or exit. animate and
     * animateWithInterpolator differ only in passing their interpolator through.
     */
    fun playEnterAnim(view: View, listener: AnimationListener?) = enter(view, listener)
    fun playExitAnim(view: View, listener: AnimationListener?) = exit(view, listener)
    fun enterAnimation(view: View, listener: AnimationListener?) = enter(view, listener)
    fun exitAnimation(view: View, listener: AnimationListener?) = exit(view, listener)
    fun transferEnterAnim(view: View, listener: AnimationListener?) = enter(view, listener)
    fun transferExitAnim(view: View, listener: AnimationListener?) = exit(view, listener)
    fun playShowAnim(view: View, listener: AnimationListener?) = enter(view, listener)
    fun playHideAnim(view: View, listener: AnimationListener?) = exit(view, listener)
    fun playEnter(view: View, listener: AnimationListener?) = enter(view, listener)
    fun slideIn(view: View, listener: AnimationListener?) = enter(view, listener)
    fun slideOut(view: View, listener: AnimationListener?) = exit(view, listener)
    fun moveFromRight(view: View, listener: AnimationListener?) = enter(view, listener)
    fun moveToLeft(view: View, listener: AnimationListener?) = exit(view, listener)
    fun animateBackground(view: View, listener: AnimationListener?) = enter(view, listener)
    fun animate(view: View, interpolator: TimeInterpolator, listener: AnimationListener?) = enter(view, listener, interpolator)
    fun animateWithInterpolator(view: View, interpolator: TimeInterpolator, listener: AnimationListener?) =
        enter(view, listener, interpolator)

    /**
     * A value of ±1 is a whole screen height or width away. The show variants end at the view's
     * place, and the hide variants start there.
     */
    fun showFromTop(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, -1f, 0f, listener = listener)
    fun showFromBottom(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 1f, 0f, listener = listener)
    fun showFromLeft(view: View, listener: AnimationListener? = null) = move(view, -1f, 0f, 0f, 0f, listener = listener)
    fun hideToTop(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 0f, -1f, listener = listener)
    fun hideToBottom(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 0f, 1f, listener = listener)
    fun hideToRight(view: View, listener: AnimationListener? = null) = move(view, 0f, 1f, 0f, 0f, listener = listener)
    fun slideDown(view: View, listener: AnimationListener? = null) = showFromTop(view, listener)
    fun slideInTop(view: View, listener: AnimationListener? = null) = showFromTop(view, listener)
    fun slideInBottom(view: View, listener: AnimationListener? = null) = showFromBottom(view, listener)
    /**
     * The same moves as the methods above, without a listener.
     */
    fun slideUpRecyclerView(view: View) = showFromBottom(view)
    fun slideDownRecyclerView(view: View) = hideToBottom(view)
    fun moveDownFromTopRecyclerView(view: View) = showFromTop(view)

    /** The panel rises from the bottom of the screen. */
    fun show(view: View, interpolator: TimeInterpolator, listener: AnimationListener?) =
        move(view, 0f, 0f, 1f, 0f, listener = listener, interpolator = interpolator)

    /**
     * The mirror of show: the view sinks from its place to one screen height down.
     */
    fun hide(view: View, interpolator: TimeInterpolator, listener: AnimationListener?) =
        move(view, 0f, 0f, 0f, 1f, listener = listener, interpolator = interpolator)

    /**
     * Animates opacity only. Both translations are set to 0 first, so a view caught mid-slide
     * jumps back to its place.
     */
    fun fadeIn(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 0f, 0f, 0f, 1f, listener)
    fun fadeOut(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 0f, 0f, 1f, 0f, listener)
    fun alphaIn(view: View, listener: AnimationListener? = null) = fadeIn(view, listener)
    /**
     * Uses a tenth of the screen height. On a 2000 px tall screen, the view starts 200 px above
     * its place and fades in as it drops.
     */
    fun fadeInTop(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, -0.1f, 0f, 0f, 1f, listener)
    fun fadeInBottom(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 0.1f, 0f, 0f, 1f, listener)
    fun fadeOutTop(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 0f, -0.1f, 1f, 0f, listener)
    fun fadeOutBottom(view: View, listener: AnimationListener? = null) = move(view, 0f, 0f, 0f, 0.1f, 1f, 0f, listener)

    /** Puts the view back in its place at once. */
    fun reset(view: View, listener: AnimationListener?) {
        view.animate().cancel()
        view.translationX = 0f
        view.translationY = 0f
        view.alpha = 1f
        view.scaleX = 1f
        view.scaleY = 1f
        // Called at once and synchronously, with no onAnimStart before it.
        listener?.onAnimEnd()
    }

    /**
     * Two separate ObjectAnimators, for X and Y, start together. Nothing cancels an earlier scale
     * on the same view.
     */
    fun scaleView(view: View, from: Float, to: Float) {
        ObjectAnimator.ofFloat(view, View.SCALE_X, from, to).setDuration(DURATION).start()
        ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to).setDuration(DURATION).start()
    }

    /** A short pulse: grows a little and comes back. */
    fun playAnimation(view: View) {
        // Runs through the keyframes 1 → 1.1 → 1 in 300 ms, so the peak comes at about 150 ms.
        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f, 1f).setDuration(DURATION).start()
        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f, 1f).setDuration(DURATION).start()
    }

    fun playSelectionAnim(view: View) = playAnimation(view)
    fun animateView(view: View) = playAnimation(view)

    /** Sideways shake of [amplitude] pixels, [duration] ms per swing. */
    fun shake(view: View, amplitude: Float = 10f, duration: Int = 50, listener: AnimationListener? = null) {
        // Six keyframes make five swings, so the total time is duration × 5. With the defaults
        // that is 250 ms, moving 10 px either side.
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, amplitude, -amplitude, amplitude, -amplitude, 0f).apply {
            this.duration = duration * 5L
            addListener(listen(listener))
        }.start()
    }

    /**
     * Uses shake's defaults of a 10 px amplitude and 50 ms per swing.
     */
    fun shakeView(viewGroup: View, callback: AnimationListener?) = shake(viewGroup, listener = callback)
}
