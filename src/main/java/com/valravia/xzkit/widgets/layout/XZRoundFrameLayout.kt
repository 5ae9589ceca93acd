/*
 * A frame layout that clips its background, content and children to a rounded rectangle covering
 * its full bounds. The corner radius comes from cornerRadius, in pixels.
 */
package com.valravia.xzkit.widgets.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lantelor.logging.Logger

class XZRoundFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * In pixels; a change redraws the layout.
     */
    var cornerRadius = 0
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The clip must be set before super.draw so that everything drawn afterwards respects the
     * corners. A radius of 0 clips to the plain rectangle.
     */
    override fun draw(canvas: Canvas) {
        Logger.debug("RoundCornerFrameLayout") { "override method draw() is called" }
        val roundCornerPath: Path = Path()
        // Rebuilt on every draw from the current size. For example, at 200x100 with cornerRadius
        // 16, each corner is rounded by 16px.
        val roundRect: RectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val radius: Float = cornerRadius.toFloat()
        roundCornerPath.addRoundRect(roundRect, radius, radius, Path.Direction.CW)
        canvas.clipPath(roundCornerPath)
        super.draw(canvas)
    }

    companion object
}
