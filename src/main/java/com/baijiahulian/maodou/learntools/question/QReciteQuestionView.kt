/*
 * Recite question view that reuses the base evaluation flow. It binds its audio recorder view when
 * constructed, turns tips off, and replaces transition animations with an immediate callback.
 */
package com.baijiahulian.maodou.learntools.question

import android.content.Context
import com.baijiahulian.maodou.course.question.view.BaseEvaluationQuestionView
import com.baijiahulian.maodou.utils.AnimationListener
import com.baijiahulian.maodou.view.AudioRecorderView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class QReciteQuestionView(context: Context) : BaseEvaluationQuestionView(context) {


    override fun getLayoutId(): Int = R.layout.q_recite_layout
    init {
        val audioRecorderView = findViewById<AudioRecorderView>(PoetryResources.ViewIds.audioRecorderView)
        bindAudioRecordView(audioRecorderView)
    }

    val MAX_REPEAT_COUNT = 3
    override fun needTips() = false

    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
    }

    override fun transferAnim(show: Boolean, listener: AnimationListener?) {
        // No animation runs here. A hide request ends at once by calling onAnimEnd, while a show
        // request never calls the listener.
        listener?.let { if(!show) it.onAnimEnd() }
    }


}
