/*
 * Draws one orange arc from the top, clockwise, whose sweep is progress over max, and redraws
 * whenever either is set.
 */
package com.baijiahulian.maodou.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Count-down ring of the video read-poem question: the arc from twelve o'clock covers
 * progress / max of the circle.
 */
class ArcProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = 0xFFFFAF38.toInt()
    }

    var max = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress = 0
        set(value) {
            field = value.coerceIn(0, max)
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A zero or negative max would break the sweep division below, so nothing is drawn.
        if (max <= 0) return
        paint.strokeWidth = minOf(width, height) / 10f
        val inset = paint.strokeWidth / 2
        // The stroke is a tenth of the shorter side, inset by half so it stays inside the view;
        // progress 25 of max 100 sweeps 90° from 270°, twelve o'clock.
        canvas.drawArc(RectF(inset, inset, width - inset, height - inset), 270f, 360f * progress / max, false, paint)
    }
}
