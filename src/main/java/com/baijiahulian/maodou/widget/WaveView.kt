package com.baijiahulian.maodou.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Voice wave beside the record button: a row of bars whose heights follow the recent input
 * volumes, newest at the right. Volumes are taken as 0..100; stop() and reset() flatten the bars.
 */
class WaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFFFFAF38.toInt() }

    /** Recent volumes, oldest first; one per bar. */
    private val levels = IntArray(BAR_COUNT)

    fun setInputVolume(volume: Int) {
        System.arraycopy(levels, 1, levels, 0, BAR_COUNT - 1)
        levels[BAR_COUNT - 1] = volume.coerceIn(0, 100)
        invalidate()
    }

    fun stop() = reset()

    fun reset() {
        levels.fill(0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barWidth = width / (BAR_COUNT * 2f - 1)
        val middle = height / 2f
        levels.forEachIndexed { i, level ->
            // A silent bar keeps one bar width of height so the row stays visible.
            val half = maxOf(barWidth, height * level / 100f) / 2
            val left = i * barWidth * 2
            canvas.drawRoundRect(left, middle - half, left + barWidth, middle + half, barWidth / 2, barWidth / 2, paint)
        }
    }

    companion object {
        private const val BAR_COUNT = 5
    }
}
