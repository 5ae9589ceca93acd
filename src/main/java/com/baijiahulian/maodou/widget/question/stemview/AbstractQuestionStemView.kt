/*
 * Base for question stem views that own one voice animation view. Subclasses register that view
 * from their constructors through setVoiceView, and the voice methods here forward to it.
 */
package com.baijiahulian.maodou.widget.question.stemview

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

abstract class AbstractQuestionStemView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )


    /**
     * Null until setVoiceView runs, so the forwarding methods below do nothing before then.
     */
    private var voiceLottieView: CommonVoiceLottieView? = null

    
    fun setVoiceView(voiceView: CommonVoiceLottieView, isSelected: Boolean) {
        voiceLottieView = voiceView
        voiceView.selectStyle(isSelected)
    }

    open fun setVoiceAnimationListener(listener: Animator.AnimatorListener?) {
        voiceLottieView?.startToPlay(listener)
    }

    fun playVoice() {
        voiceLottieView?.cancelAnim()
    }


    /**
     * Replaces any click listener already on the voice view, such as the empty one that
     * ChoiceWordStemView installs.
     */
    open fun setVoiceClickListener(listener: View.OnClickListener?) {
        voiceLottieView?.setOnClickListener(listener)
    }

    companion object
}
