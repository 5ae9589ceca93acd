/*
 * A question view of type 4 without tips. Unlike QSpeakView, it animates the whole view rather
 * than its questionView. When it is shown, it makes questionView visible only after the enter
 * animation ends.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.utils.AnimationUtils

class QVoiceNoAnswer : BaseQuestionView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)


    constructor(context: Context, attrs: AttributeSet?,
                defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun showQuestion() {
        super.showQuestion()
        if (verifyActivity()) {
            // questionView is still revealed when the enter animation is skipped, because
            // transferAnim then calls onAnimEnd at once.
            transferAnim(true, object : AnimationListener {
                override fun onAnimStart() {}

                override fun onAnimEnd() {
                    questionView?.apply {
                        visibility = View.VISIBLE
                    }
                }
            })
        }
    }

    override fun transferAnim(turnToRight: Boolean, listener: AnimationListener?) {
        if(turnToRight && !needToPlayEnterAnim()){
            listener?.onAnimEnd()
            return
        }
        if (turnToRight) {
            // Animating this view itself means no null check is needed, and the listener is always
            // reached.
            AnimationUtils.playEnterAnim(this,listener)
        } else {
            AnimationUtils.playExitAnim(this,listener)
        }
    }

    override fun getType(): Int =
        4

    override fun needTips(): Boolean {
        return false
    }
}
