/*
 * Draws a ring-shaped progress indicator: a full circle in insideColor as the track, then an arc
 * in outsideColor whose sweep is progress divided by maxProgress times 360 degrees. Radius, stroke
 * width, colours, starting progress, maximum and start direction come from the
 * CustomCircleProgressBar XML attributes read in the constructor. Progress changes go through
 * setProgress, which animates linearly from the currently drawn value over maxDuringTime, or
 * through setProgressNow, which jumps at once. Both paths clamp to maxProgress and call
 * postInvalidate so onDraw repaints the arc. The nested DirectionEnum turns the integer direction
 * into the arc's start angle.
 */
package com.baijiahulian.maodou.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.core.content.ContextCompat

import com.valdenix.maodou.poetry.PoetryResources

class CircleProgressBar : View {

    /** 画笔  */
    private val paint = Paint()

    /** 外部半径  */
    var outsideRadius = 0f

    /** 外部色彩  */
    var outsideColor = 0

    /** 内部色彩  */
    var insideColor = 0

    /** 进度宽度  */
    var progressWidth = 0f

    /** 当前进度  */
    private var progress = 0f

    /** 最大进度  */
    @set:Synchronized
    var maxProgress = 0

    /** 方向  */
    private var direction = 0
    /**
     * Holds the running progress animation so the next animated change can cancel it first; it
     * stays null until the first call to setProgress.
     */
    private var animator: ValueAnimator? = null

    /** 最大调整时间，即最多想用多久去变化进度  */
    private var maxDuringTime = 1000L

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Each attribute missing from XML falls back to the default passed beside it, and the
        // typed array is recycled only after every value has been read.
        val mTypedArray = context.theme.obtainStyledAttributes(
                attrs,
                PoetryResources.styleable.CustomCircleProgressBar,
                defStyleAttr,
                0)
        outsideColor = mTypedArray.getColor(
                PoetryResources.styleable.CustomCircleProgressBar_outside_color,
                ContextCompat.getColor(context, PoetryResources.color.colorPrimary)
        )
        outsideRadius = mTypedArray.getDimension(
                PoetryResources.styleable.CustomCircleProgressBar_outside_radius,
                dpToPx(context, 60f).toFloat()
        )
        insideColor = mTypedArray.getColor(
                PoetryResources.styleable.CustomCircleProgressBar_inside_color,
                ContextCompat.getColor(context, PoetryResources.color.white)
        )
        progressWidth = mTypedArray.getDimension(
                PoetryResources.styleable.CustomCircleProgressBar_progress_width,
                dpToPx(context, 10f).toFloat()
        )
        // With no attributes set, progress 50 of maximum 100 draws half a ring.
        progress = mTypedArray.getFloat(PoetryResources.styleable.CustomCircleProgressBar_circle_progress, 50f)
        maxProgress = mTypedArray.getInt(PoetryResources.styleable.CustomCircleProgressBar_max_progress, 100)
        direction = mTypedArray.getInt(PoetryResources.styleable.CustomCircleProgressBar_direction, 0)
        mTypedArray.recycle()
    }

    /** dp 转 px  */
    private fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel, so 60dp at density 1.5 gives
        // 90.5 and then 90.
        return (dpValue * scale + 0.5f).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // Outside EXACTLY mode the size is the diameter plus one full stroke width, because half
        // the stroke sits outside the radius on each side. For example, a 60dp radius with a 10dp
        // stroke at density 2 gives 240 + 20 = 260 px.
        val measureWidth: Int = if (widthMode == MeasureSpec.EXACTLY) {
            sizeWidth
        } else {
            (2 * outsideRadius + progressWidth).toInt()
        }
        val sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val measureHeight: Int = if (heightMode == MeasureSpec.EXACTLY) {
            sizeHeight
        } else {
            (2 * outsideRadius + progressWidth).toInt()
        }
        setMeasuredDimension(measureWidth, measureHeight)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()

        /**  外圆的中心位置与宽高  */
        val pointXY = width / 2f

        // 绘制内部的圆
        paint.color = insideColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = progressWidth
        paint.isAntiAlias = true
        paint.strokeCap = Paint.Cap.ROUND
        canvas.drawCircle(pointXY, pointXY, outsideRadius, paint)

        // 绘制进度
        paint.color = outsideColor
        // The start angle comes from the direction, measured clockwise from three o'clock. The
        // sweep scales progress to degrees: progress 25 with maxProgress 100 sweeps 90 degrees.
        canvas.drawArc(
                RectF(pointXY - outsideRadius, pointXY - outsideRadius, pointXY + outsideRadius, pointXY + outsideRadius),
                DirectionEnum.getDegreeByDirection(direction), progress * 360 / maxProgress, false, paint
        )

        canvas.restore()
    }

    /**
     * The new direction is only read in onDraw, so it shows at the next redraw.
     */
    fun setDirection(direction: Int) {
        this.direction = direction
    }

    /**
     * 设置最大刷新时间。
     *
     * @param duringTime 动画时长
     */
    fun setMaxDuringTime(duringTime: Long) {
        maxDuringTime = duringTime
    }

    /**
     * 设置进度方法
     *
     * @param progress 当前进度
     */
    @Synchronized
    fun setProgress(progress: Int) {
        // Targets above maxProgress are clamped before animating, so 150 with a maximum of 100
        // animates to 100.
        animateProgress(progress.coerceAtMost(maxProgress).toFloat())
    }

    fun getProgress(): Float {
        return progress
    }

    /**
     * 设置进度条动画
     */
    private fun animateProgress(progress: Float) {
        // Cancelling first stops two animators from writing progress at the same time.
        animator?.cancel()
        // The animation starts from the currently drawn value and runs linearly for maxDuringTime,
        // whatever the distance to the target.
        animator = ObjectAnimator.ofFloat(this.progress, progress)
        animator?.addUpdateListener {
            this.progress = it.animatedValue as Float
            postInvalidate()
        }
        animator?.duration = maxDuringTime
        animator?.interpolator = LinearInterpolator()
        animator?.start()
    }

    /**
     * 设置进度方法--立刻
     *
     * @param progress: 当前进度
     */
    @Synchronized
    fun setProgressNow(progress: Int) {
        // Sets the value without animation, clamped to maxProgress, and posts a redraw so it can
        // be called off the UI thread.
        this.progress = progress.toFloat()
        if (progress > maxProgress) {
            this.progress = maxProgress.toFloat()
        }
        postInvalidate()
    }

    /**
     * Maps the integer direction to a canvas start angle: 0 left is 180, 1 top is 270, 2 right is
     * 0, 3 bottom is 90.
     */
    enum class DirectionEnum(
            //方向，0 左， 1 上， 2 右， 3 下
            val direction: Int, //角度
            val degree: Float
    ) {
        LEFT(0, 180f),
        TOP(1, 270f),
        RIGHT(2, 0f),
        BOTTOM(3, 90f);

        /** 比较方向值  */
        fun equalsDescription(descriptionStr: Int): Boolean {
            return direction == descriptionStr
        }

        companion object {
            fun fromDirection(index: Int): DirectionEnum {
                for (e in values()) {
                    if (e.equalsDescription(index)) return e
                }
                // Any unknown direction value falls back to RIGHT, so the arc starts at 0 degrees.
                return RIGHT
            }

            fun getDegreeByDirection(index: Int): Float {
                val e = fromDirection(index)
                return e.degree
            }
        }
    }
}
