/*
 * A question view of type 7 without tips. Once showQuestion passes verifyActivity, its
 * questionView slides in through the enter animation, and leaving plays the exit animation on that
 * same child view.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils

class QSpeakView : BaseQuestionView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(context, attrs, defStyle, defStyleRes)
    override fun getType(): Int =
        7

    override fun needTips(): Boolean {
        return false
    }

    override fun showQuestion() {
        super.showQuestion()
        if (verifyActivity()) {
            transferAnim(true, null)
        }
    }

    override fun transferAnim(turnToRight: Boolean, listener: AnimationListener?) {
        // If the enter animation is skipped, the listener still gets onAnimEnd right away, so
        // callers waiting on it go on.
        if(turnToRight && !needToPlayEnterAnim()){
            listener?.onAnimEnd()
            return
        }
        if (turnToRight) {
            // When questionView is null, nothing plays and the listener is never called.
            questionView?.let {
                AnimationUtils.playEnterAnim(it, listener)
            }
        } else {
            questionView?.let {
                AnimationUtils.playExitAnim(it, listener)
            }
        }
    }
}
