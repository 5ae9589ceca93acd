/*
 * A voice-and-answer question of type 10 that, in each of its constructors, binds the audio
 * recorder view from its layout once the parent constructor has run. The three scrub callbacks are
 * overridden with empty bodies. As a result, scrubbing does nothing here and the parent's handling
 * of those events is not run.
 */
package com.baijiahulian.maodou.course.question.view

import android.content.Context
import android.util.AttributeSet
import com.baijiahulian.maodou.view.AudioRecorderView
import com.valdenix.maodou.poetry.PoetryResources.ViewIds

/**
 *
 * 备注：双音频题型
 */
class QDoubleVoiceAndAnswerView : QVoiceAndAnswerView{

    constructor(context: Context) : super(context){
        // findViewById runs after the parent constructor, so the recorder view must already be in
        // the layout by then; the declared non-null type fails at once if it is not.
        val audioRecorderView: AudioRecorderView = findViewById(ViewIds.audioRecorderView)
        audioRecorderView.let {
            bindAudioRecordView(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        val audioRecorderView: AudioRecorderView = findViewById(ViewIds.audioRecorderView)
        audioRecorderView.let {
            bindAudioRecordView(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        val audioRecorderView: AudioRecorderView = findViewById(ViewIds.audioRecorderView)
        audioRecorderView.let {
            bindAudioRecordView(it)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes){
        val audioRecorderView: AudioRecorderView = findViewById(ViewIds.audioRecorderView)
        audioRecorderView.let {
            bindAudioRecordView(it)
        }
    }

    override fun getType(): Int {
        return 10
    }

    /**
     * No super call, so scrub start, move and stop events are ignored by this view.
     */
    override fun onScrubStart(position: Int) {

    }

    override fun onScrubMove(position: Int) {

    }

    override fun onScrubStop(position: Int) {

    }

}
