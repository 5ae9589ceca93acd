/*
 * Lays out one child at a fixed left padding, vertically centred on the activity's screen height,
 * and makes it bob up and down by translating the canvas before the children draw. The shift is
 * sin(shared float offset + position/10·π)·30 px, so items with different positions sit at
 * different phases of the same wave. The animator provides no value of its own. It only forces a
 * redraw on each frame while the adapter's float offset is non-zero, and it runs from attach until
 * detach.
 */
package com.baijiahulian.maodou.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.home.HomePoemActivity
import com.baijiahulian.maodou.ui.adapter.CourseListAdapter

import me.jessyan.autosize.utils.AutoSizeUtils

import kotlin.math.PI
import kotlin.math.sin

class AutoFloatViewGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Phase index: each step adds π/10 to the sine argument, so position 5 with a zero offset
     * gives sin(π/2)·30 = 30 px down.
     */
    var position = 0
    val viewHeight = AutoSizeUtils.dp2px(context, 155f)
    val viewWidth = AutoSizeUtils.dp2px(context, 140f)

    // 中间卷轴的位置
    val dividerHeight = AutoSizeUtils.dp2px(context, 80f)
    val dividerWidth = AutoSizeUtils.dp2px(context, 16f)

    // 诗词等级视图
    val levelWidth = AutoSizeUtils.dp2px(context, 135f)
    val levelHeight = AutoSizeUtils.dp2px(context, 70f)
    val levelTopMargin = AutoSizeUtils.dp2px(context, 0f)

    //左右的padding
    val padding = AutoSizeUtils.dp2px(context, 11f)
    var offX = 0f

    // 高度是会变化的
    var screenHeight = resources.displayMetrics.heightPixels

    /**
     * Its animated value is never read. The 0→10 run over 6000 ms, reversing forever, only serves
     * as a frame clock for invalidate().
     */
    var animtor = ValueAnimator.ofFloat(0f, 10f)


    fun setPostion(position: Int) {
        this.position = position
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setLayerType(View.LAYER_TYPE_HARDWARE,null)
        startFloatAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animtor.cancel()
    }

    fun startFloatAnimation() {
        animtor.duration = 6000
        animtor.repeatCount = ValueAnimator.INFINITE
        animtor.repeatMode = ValueAnimator.REVERSE
        animtor.interpolator = LinearInterpolator()
        animtor.addUpdateListener {
            // With a zero offset the translation depends only on position and stays constant, so
            // no redraw is needed.
            if (CourseListAdapter.getFloatOffset() != 0f) {
                invalidate()
            }
        }
        animtor.start()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val childView = getChildAt(0)
        // Re-read on every layout because the height can change. All three cases centre on it: a
        // 1000 px height and a 310 px child give top 345 and bottom 655.
        screenHeight = HomePoemActivity.getScreenHeight()
        if (childView is ImageView) {
            LoganUtils.logDebug("floatview", "tag : ${childView.tag}")
            if (childView.tag == "level") {
                //诗词等级分类
                val right = padding + levelWidth
                childView.layout(padding, (screenHeight - levelHeight) / 2 + levelTopMargin, right, (screenHeight + levelHeight) / 2 + levelTopMargin)
            } else {
                // 中间的卷轴
                val right = padding + dividerWidth
                childView.layout(padding, (screenHeight - dividerHeight) / 2, right, (screenHeight + dividerHeight) / 2)
            }

        } else {
            //诗词卡片
            val right = padding + viewWidth
            childView.layout(padding, (screenHeight - viewHeight) / 2, right, (screenHeight + viewHeight) / 2)
        }

    }

    override fun dispatchDraw(canvas: Canvas?) {
        val offy = (sin(CourseListAdapter.getFloatOffset() + position / 10.0 * PI) * 30.0f).toFloat()

        if (canvas != null) {
            canvas.translate(0f, offy)
        }
        super.dispatchDraw(canvas)
    }
}
