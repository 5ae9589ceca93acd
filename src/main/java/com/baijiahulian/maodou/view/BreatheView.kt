/*
 * Draws a two-circle breathing indicator: an endColor core of baseRadius, with a startColor ring
 * behind it that jumps to baseRadius + radiusGrowth once the animator's progress passes 0.5.
 * start() posts tickRunnable, which calls pulse() and reposts itself every `duration` ms. pulse()
 * turns breathing on, restarts the 0→1 animator and requests a redraw, and onAnimationUpdate feeds
 * progress to onDraw. onDraw ends by invalidating, so the view redraws continuously while its
 * window has focus; the invalidate override drops requests without focus, and regaining focus
 * restarts the loop.
 */
package com.baijiahulian.maodou.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.util.AttributeSet
import android.view.View

import com.valdenix.maodou.poetry.R

// 心跳动画view
class BreatheView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr), ValueAnimator.AnimatorUpdateListener {

    private val maxAlpha = 255

    private var paint: Paint? = null
    private var animator: ValueAnimator? = null
    private var centerX: Float = 0.toFloat()
    private var centerY: Float = 0.toFloat()
    private var progress: Float = 0.toFloat()
    private var startColor = Color.parseColor("#303F9F")
    private var endColor = Color.parseColor("#FF4081")
    private var baseRadius = 30f
    private var radiusGrowth = 40f
    private var duration = 2000L
    /**
     * Length of one 0→1 run, read from the duration attribute (default 1000 ms). It is separate
     * from `duration`, which is the gap between pulses.
     */
    private var animDuration = 1000

    private var handler: Handler? = null
    private var breathing: Boolean = false

    /**
     * Repeats until stop() or detach removes it. With 2000 ms ticks and a 1000 ms run, the ring is
     * small for about 500 ms and then stays large for about 1500 ms, because progress remains 1
     * after the run ends.
     */
    private val tickRunnable = object : Runnable {
        override fun run() {
            pulse()
            handler!!.postDelayed(this, duration)
        }
    }

    init {
        initAttrs(attrs, context)
    }

    private fun initAttrs(attrs: AttributeSet?, context: Context) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BreatheView)
        if (a != null) {
            animDuration = a.getInt(R.styleable.BreatheView_duration, 1000)
            a.recycle()
        }
        this.paint = Paint(1).apply { isAntiAlias = true }
        this.animator = ValueAnimator.ofFloat(0f, 1f).setDuration(animDuration.toLong())
        this.animator?.addUpdateListener(this)
        if (handler == null) {
            // Handler() binds to the looper of the thread that constructs the view, so ticks run
            // on that thread.
            handler = Handler()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        centerX = w / 2f
        centerY = h / 2f
    }

    fun setBaseRadius(baseRadius: Float): BreatheView {
        this.baseRadius = baseRadius
        return this
    }

    fun setRadiusGrowth(radiusGrowth: Float): BreatheView {
        this.radiusGrowth = radiusGrowth
        return this
    }

    fun setStartColor(startColor: Int): BreatheView {
        this.startColor = startColor
        return this
    }

    fun setEndColor(endColor: Int): BreatheView {
        this.endColor = endColor
        return this
    }

    /**
     * Sets the tick interval, not the animation length; the new value takes effect at the next
     * repost.
     */
    fun setDuration2(duration: Long): BreatheView {
        this.duration = duration
        return this
    }

    override fun invalidate() {
        if (hasWindowFocus()) {
            super.invalidate()
        }
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a view that had already pulsed resumes ticking after reattach, since
        // onDetachedFromWindow removed the pending tick.
        if (breathing) {
            handler!!.removeCallbacks(tickRunnable)
            handler!!.post(tickRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        handler!!.removeCallbacks(tickRunnable)
        super.onDetachedFromWindow()
    }

    /**
     * Does not set breathing itself, so nothing is drawn until the first posted tick runs pulse().
     */
    fun start(): BreatheView {
        handler!!.removeCallbacks(tickRunnable)
        handler!!.post(tickRunnable)
        return this
    }

    fun stop() {
        breathing = false
        handler!!.removeCallbacks(tickRunnable)
    }

    fun isBreathing(): Boolean {
        return breathing
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (breathing && paint != null) {
            paint!!.color = startColor
            canvas.drawCircle(centerX, centerY, baseRadius + radiusGrowth * if (progress > 0.5f) 1 else 0, paint)
            paint!!.isAntiAlias = true
            paint!!.alpha = maxAlpha
            paint!!.color = endColor
            canvas.drawCircle(centerX, centerY, baseRadius, paint)
        }

        invalidate()
    }


    fun pulse() {
        breathing = true
        animator!!.start()
        invalidate()
    }

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        progress = valueAnimator.animatedValue as Float
    }
}
