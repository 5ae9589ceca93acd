/*
 * Draws a horizontal answer-progress strip with one equal-width segment per question, spanning the
 * real screen width. setQuestionCount builds the segment TextViews, and it must run before
 * setCurrentIndex, which only restyles children that already exist. setCurrentIndex fills the
 * segments up to an index and hides the whole strip when the index is out of range.
 */
package com.baijiahulian.maodou.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.widget.util.DisplayUtils
import com.valdenix.maodou.poetry.PoetryResources
import com.growingio.android.sdk.autoburry.VdsAgent

class AnswerProcessView : LinearLayout {

    private var itemWidth: Int = 0
    /**
     * Defaults to 5, so until setQuestionCount runs, setCurrentIndex checks its range against 5.
     */
    private var questionCount = 5
    private var screenWidth: Int = 0

    constructor(context: Context) : super(context) {//在代码里面new的时候，调用此构造方法
        setBackgroundResource(PoetryResources.color.white)
        screenWidth = DisplayUtils.getScreenRealWidth()
        LoganUtils.logDebug(TAG, "屏幕宽度:" + screenWidth)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {//布局文件实例化时(通过LayoutInflater)，调用此构造方法
        setBackgroundResource(PoetryResources.color.white)
        screenWidth = DisplayUtils.getScreenRealWidth()
        LoganUtils.logDebug(TAG, "屏幕宽度:" + screenWidth)
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        setBackgroundResource(PoetryResources.color.white)
        screenWidth = DisplayUtils.getScreenRealWidth()
        LoganUtils.logDebug(TAG, "屏幕宽度:" + screenWidth)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        setBackgroundResource(PoetryResources.color.white)
        screenWidth = DisplayUtils.getScreenRealWidth()
        LoganUtils.logDebug(TAG, "屏幕宽度:" + screenWidth)
    }

    fun setQuestionCount(questionCount: Int) {
        // A zero or negative count is ignored, which keeps the old children and avoids dividing by
        // zero below.
        if (questionCount <= 0) return
        this.questionCount = questionCount
        LoganUtils.logDebug(TAG, "题目个数:" + this.questionCount)
        //这里是将其平均分
        itemWidth = screenWidth / this.questionCount
        LoganUtils.logDebug(TAG, "itemWith:" + itemWidth)
        setOrientation(LinearLayout.HORIZONTAL)
        // Integer division drops the remainder: a 1080px screen with 7 questions gives 154px
        // segments, 1078px in total, so 2px stay uncovered.
        for (i in 0 until this.questionCount) {
            val tv = TextView(context)
            val lp = LinearLayout.LayoutParams(itemWidth, dpToPx(context, 8f))
            tv.setBackgroundResource(PoetryResources.color.white)
            tv.setLayoutParams(lp)
            val dra: Drawable = context.getDrawable(PoetryResources.drawable.process_divider)
            // setCompoundDrawables draws nothing unless the drawable has bounds, so the divider is
            // given its intrinsic size.
            dra.setBounds(0, 0, dra.getIntrinsicWidth(), dra.getIntrinsicHeight())
            tv.setCompoundDrawables(dra, null, null, null)
            addView(tv)
        }
    }


    fun setCurrentIndex(position: Int) {
        // An out-of-range index hides the strip instead of failing; with 5 questions, both -1 and
        // 5 end up here.
        if (position < 0 || position >= questionCount) {
            LoganUtils.logDebug(TAG, "参数不对")
            setVisibility(View.GONE)
            // Passes the same visibility change on to VdsAgent.
            VdsAgent.onSetViewVisibility(this, View.GONE)
            return
        }
        LoganUtils.logDebug(TAG, "position:" + position)
        if (position >= 0) {
            // Every segment from 0 to position is marked done, and later segments keep their
            // current style; for example, position 2 of 5 gives children 0 and 1 flat backgrounds
            // and child 2 a rounded one.
            for (i in 0..position) {
                val child = getChildAt(i)
                if (child != null) {
                    if (i == position) {
                        // the last item fills to the end, so it has no rounded corner
                        if (i == questionCount - 1) {
                            child.setBackgroundResource(PoetryResources.drawable.answer_complete_no_corner_bg)
                        } else {
                            child.setBackgroundResource(PoetryResources.drawable.answer_complete_corner_bg)
                        }
                    } else {
                        child.setBackgroundResource(PoetryResources.drawable.answer_complete_no_corner_bg)
                    }
                    // The cast relies on every child being a TextView, as setQuestionCount creates
                    // them; each completed segment drops its divider.
                    val tv = child as TextView
                    tv.setCompoundDrawables(null, null, null, null)
                }
            }
        }
        // The segment right after the current one also loses its left divider, which borders the
        // filled part; at the last index no such child exists.
        if (position < questionCount) {
            val child: View?
            if (getChildCount() > position + 1) {
                child = getChildAt(position + 1)
                if (child != null) {
                    val tv = child as TextView
                    tv.setCompoundDrawables(null, null, null, null)
                }
            }
        }

    }

    companion object {

        private const val TAG = "AnswerProcessView"
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 8dp at density 1.33 gives 10.64
     * + 0.5 = 11.14, so 11px.
     */
    private fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.getResources().getDisplayMetrics().density
        return (dpValue * scale + 0.5f).toInt()
    }

}
