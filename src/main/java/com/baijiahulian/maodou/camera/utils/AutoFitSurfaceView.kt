package com.baijiahulian.maodou.camera.utils

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceView
import kotlin.math.roundToInt

/**
 * A SurfaceView that keeps the camera's aspect ratio: it grows past its bounds in one direction
 * (center-crop) rather than stretching the preview. A ratio of 0 x 0 measures as a plain view.
 */
class AutoFitSurfaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SurfaceView(context, attrs, defStyle) {

    private var aspectRatio = 0f

    fun setAspectRatio(width: Int, height: Int) {
        aspectRatio = if (width > 0 && height > 0) width.toFloat() / height else 0f
        if (aspectRatio > 0f) {
            holder.setFixedSize(width, height)
        }
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        if (aspectRatio == 0f || width == 0 || height == 0) {
            setMeasuredDimension(width, height)
            return
        }
        // The ratio is the sensor's landscape one; a portrait view uses its inverse.
        val ratio = if (width > height) aspectRatio else 1f / aspectRatio
        if (width < height * ratio) {
            setMeasuredDimension((height * ratio).roundToInt(), height)
        } else {
            setMeasuredDimension(width, (width / ratio).roundToInt())
        }
    }
}
