/*
 * Gives views a press-scale animation and a click filter that drops a repeat click on the same
 * view id within 500 ms. It also plays Lottie animations when the system animator scale is 0. Each
 * click helper routes clicks through isValidClick, which reads and updates two file-level fields
 * shared by all views. Only accepted clicks reach the listener and ClickTracker. The effect
 * variants also install a touch listener through addClickScale.
 */
@file:JvmName("ViewEffectsKt")

package com.ixtavan.ei.common.animation

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.utils.ClickTracker
import com.ixtavan.ei.common.utils.LoganUtils
import kotlin.math.abs

/**
 * View 扩展函数：点击缩放动画 + 防快速连点
 */

private var lastClickTime: Long = 0
/**
 * Time and view id of the last accepted click, shared across every view in the process; a rejected
 * click leaves both unchanged.
 */
private var lastViewId: Int = 0

@SuppressLint("ClickableViewAccessibility")
fun View.addClickScale(scale: Float = 1.1f, duration: Long = 150) {
    // Replaces any touch listener already set, and returns the view's own onTouchEvent result so
    // pressed state and click dispatch still happen.
    setOnTouchListener { _, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setDuration(duration)
                    .start()
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(duration)
                    .start()
            }
        }
        this.onTouchEvent(motionEvent)
    }
}

fun View.setOnClickListenerWithEffect(listener: View.OnClickListener) {
    addClickScale()
    setOnClickListener {
        if (isValidClick(it)) {
            listener.onClick(it)
            ClickTracker.getInstance().recordClick()
        }
    }
}

fun View.setOnClickListenerWithEffect(listener: (View) -> Unit) {
    addClickScale()
    this.setOnClickListener {
        if (isValidClick(it)) {
            listener.invoke(it)
            ClickTracker.getInstance().recordClick()
        }
    }
}

fun View.setOnClickListenerWithoutEffect(listener: View.OnClickListener) {
    setOnClickListener {
        if (isValidClick(it)) {
            listener.onClick(it)
            ClickTracker.getInstance().recordClick()
        }
    }
}

fun View.setOnClickListenerWithoutEffect(listener: (View) -> Unit) {
    setOnClickListener {
        if (isValidClick(it)) {
            listener.invoke(it)
            ClickTracker.getInstance().recordClick()
        } else {
            LoganUtils.logDebug("ViewExit", "false")
        }
    }
}

fun isValidClick(v: View) = !isRapidClick(v, 500)

/**
 * Example with speed 500: clicks on one view at 1000 and 1300 ms give an interval of 300, so the
 * second click is rapid and lastClickTime stays 1000. A click at 1600 then gives 600 and is
 * accepted. A click on a different id is accepted at any interval.
 */
fun isRapidClick(v: View, speed: Long): Boolean {
    val viewId = v.id
    // 防止快速点击
    val time = System.currentTimeMillis()
    val timeInterval = abs(time - lastClickTime)
    LoganUtils.logDebug(
        "ViewExit",
        "viewId:$viewId time:$time timeInterval:$timeInterval mLastClickTime:$lastClickTime"
    )
    if (timeInterval < speed && viewId == lastViewId) {
        return true
    }
    lastClickTime = time
    lastViewId = viewId
    return false
}

fun LottieAnimationView.playAnimWithoutSystemScaleValue(view: LottieAnimationView?) {
    view ?: return
    val systemValue =
        Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1.0f)
    LoganUtils.logDebug("ViewExt", "value:${systemValue}")
    // Resets only when animations are turned off; a missing setting reads as 1.0 and leaves
    // playback untouched.
    if (systemValue == 0.0f) {
        resetAnimation(view)
    }
    view.playAnimation()
}

/** The same, with the owning view as the first argument. */
@JvmName("playAnimWithoutSystemScaleValueOf")
fun playAnimWithoutSystemScaleValue(owner: LottieAnimationView, view: LottieAnimationView?) =
    owner.playAnimWithoutSystemScaleValue(view)

/**
 * With the system animator duration scale at 0 every ValueAnimator ends at once, so a Lottie view
 * would jump to its last frame: the scale of this process goes back to 1 and the view to its start.
 */
private fun resetAnimation(view: LottieAnimationView) {
    try {
        ValueAnimator::class.java.getMethod("setDurationScale", Float::class.javaPrimitiveType).invoke(null, 1f)
    } catch (e: Exception) {
        LoganUtils.logDebug("ViewExt", "resetAnimation: ${e.message}")
    }
    view.progress = 0f
}
