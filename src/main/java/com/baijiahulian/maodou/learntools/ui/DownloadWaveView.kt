/*
 * Draws a translucent white fill with a wavy top whose height follows a clamped 0-100 progress;
 * startAnim loops a phase that shifts the wave sideways each frame, and detaching cancels it.
 */
package com.baijiahulian.maodou.learntools.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.sin

/**
 * Download progress on the read button: a wave that fills the view from the bottom up to the
 * progress (0-100); startAnim keeps the wave moving.
 */
class DownloadWaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(128, 255, 255, 255) }
    private val path = Path()
    private var progress = 0
    private var phase = 0f
    private var animator: ValueAnimator? = null

    fun setProgressValue(value: Int) {
        progress = value.coerceIn(0, 100)
        invalidate()
    }

    fun startAnim() {
        animator?.cancel()
        // One full sine period per second; a repeat call cancels the old animator first.
        animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
            duration = 1000
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { phase = it.animatedValue as Float; invalidate() }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // Mean line measured from the top: height 200 and progress 30 give level 140 and amplitude
        // 10, so the wave swings between 130 and 150.
        val level = height * (100 - progress) / 100f
        val amplitude = height / 20f
        path.reset()
        path.moveTo(0f, height.toFloat())
        for (x in 0..width step 4) {
            // One sine period spans the width; coerceAtLeast(1) keeps a zero width from dividing
            // by zero.
            path.lineTo(x.toFloat(), level + amplitude * sin(x * 2 * Math.PI / width.coerceAtLeast(1) + phase).toFloat())
        }
        path.lineTo(width.toFloat(), height.toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }
}
