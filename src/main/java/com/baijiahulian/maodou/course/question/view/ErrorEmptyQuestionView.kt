/*
 * Fallback question view with the empty layout. When shown, it posts SKIP_TO_NEXT, so the flow
 * moves straight past it. It has no hints, and its enter animation does nothing.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet

import com.baijiahulian.maodou.utils.AnimationListener
import com.valdenix.maodou.poetry.R

/**
 * 页面等待布局
 */
class ErrorEmptyQuestionView : BaseQuestionView {

    constructor(context: Context, originTypeId: Int, originQuestionId: Int) : super(context)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getType(): Int {
        return 99999
    }

    override fun needTips(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.q_empty_layout
    }

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        // At position 0,0 it does not show itself here; it waits for cloudExitAnimEnd to post
        // SHOW_QUESTION. At any other position it posts at once.
        if (qPosition != 0 || sPosition != 0) {
            questionHandler?.sendEmptyMessage(SHOW_QUESTION)
        }

    }

    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity()) {
            return
        }
        transferAnim(true, null)
        // Since the enter animation does nothing, the skip is posted right after the view is
        // shown.
        questionHandler?.sendEmptyMessage(SKIP_TO_NEXT)
    }


    override fun transferAnim(isEnter: Boolean, animatEndListener: AnimationListener?) {
        if (!isEnter) {
            animatEndListener?.onAnimEnd()
        }
    }

    override fun cloudExitAnimEnd() {
        super.cloudExitAnimEnd()
        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
    }


}
