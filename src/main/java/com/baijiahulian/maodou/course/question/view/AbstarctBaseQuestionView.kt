/*
 * Base FrameLayout for question screens. While it is being built, it asks the subclass for a
 * layout id and inflates that layout into itself, or makes a detached empty FrameLayout when the
 * id is 0. The result is kept as questionView. Subclasses supply the steps a question goes
 * through: preload, show the main question or a sub-question, give hints, bind a regulation, and
 * release.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import com.baijiahulian.maodou.course.manager.BaseRegulation

abstract class AbstarctBaseQuestionView : FrameLayout {

    /**
     * The property setter and setQuestionView(ViewGroup?) would both compile to
     * setQuestionView(ViewGroup) on the JVM, so the setter is renamed to keep them apart.
     */
    @set:JvmName("assignQuestionView")
    var questionView: ViewGroup

    /** Drops the question layout on release; null leaves an empty frame that is not attached. */
    fun setQuestionView(view: ViewGroup?) {
        questionView = view ?: FrameLayout(context)
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        // This runs while the superclass is being constructed, before any subclass property
        // initializer, so getLayoutId can only use constants.
        val layourId = getLayoutId()
        questionView = if (layourId != 0) createSubQuestionView(layourId) else FrameLayout(context)
    }

    /**
     * 创建子题布局
     */
    fun createSubQuestionView(layoutRes:Int):FrameLayout{
        // With attachToRoot true, inflate returns the parent it was given, so the cast yields this
        // view itself, with the layout's children added to it.
        return LayoutInflater.from(context).inflate(layoutRes,this,true) as FrameLayout
    }

    abstract fun getLayoutId():Int

    abstract fun getType() :Int
    /**
     * 预加载
     */
    abstract fun preload()

    /**
     * 展示子题
     */
    abstract fun showSubQuestion()

    /**
     * 展示主题
     */
    abstract fun showQuestion()

    /**
     * 主题或子题提示
     */
    abstract fun showGuide(hintIndex: Int)

    abstract fun setIntent(intent: Intent)

    /**
     * 获取子题所属主题
     */
    abstract fun getQuestionRegulation(): BaseRegulation?

    abstract fun setQuestionRegulation(regulation:BaseRegulation)
    /**
     * 释放数据
     */
    abstract fun releaseQuestion()

    abstract fun verifyActivity():Boolean

}
