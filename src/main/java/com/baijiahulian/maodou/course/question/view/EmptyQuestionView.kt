/*
 * Waiting placeholder among the question views. It asks to be shown as soon as it is added, has no
 * enter animation, and pauses or resumes the video listener with the activity. isFirstIn is
 * cleared by showQuestion or by the first onActivityResume, whichever comes first.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.interfaces.IQuestionVideoAction
import com.baijiahulian.maodou.utils.AnimationListener
import com.valdenix.maodou.poetry.R

/**
 * 页面等待布局
 */
open class EmptyQuestionView : BaseQuestionView {

    companion object {
        const val TAG = "EmptyQuestionView"
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun getLayoutId(): Int {
        return R.layout.q_empty_layout
    }

    private var isFirstIn = true

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        // The message is posted with no delay, unlike the web view, which waits for its page to
        // load.
        questionHandler?.sendEmptyMessage(SHOW_QUESTION)
    }

    override fun showQuestion() {
        super.showQuestion()
        if (!verifyActivity()) {
            return
        }
        isFirstIn = false
        transferAnim(true, null)
    }

    override fun transferAnim(isEnter: Boolean, animatEndListener: AnimationListener?) {
        // Entering does nothing. Exiting calls the listener at once, so callers waiting on the
        // animation carry on immediately.
        if (!isEnter) {
            animatEndListener?.onAnimEnd()
        }
    }


    override fun onActivityResume() {
        super.onActivityResume()
        LoganUtils.logDebug(TAG, "onActivityResume")
        // If showQuestion has already cleared the flag, the very first resume restarts playback.
        // Otherwise the first resume only clears it.
        if (isFirstIn) {
            isFirstIn = false
        } else {
            videoListener?.startPlay()
        }
    }

    override fun onActivityStop() {
        super.onActivityStop()
        LoganUtils.logDebug(TAG, "onActivityStop")
        videoListener?.stopPlay()
    }

    override fun needTips(): Boolean {
        return false
    }
}
