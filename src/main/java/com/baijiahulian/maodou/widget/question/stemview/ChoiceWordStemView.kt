/*
 * Word-question stem view. It inflates its layout into itself, registers its voice animation view
 * as selected, and shows the stem word in a text view. Every constructor repeats the same steps,
 * so construction from XML and from code behaves alike.
 */
package com.baijiahulian.maodou.widget.question.stemview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R

class ChoiceWordStemView : AbstractQuestionStemView {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.choice_word_stem_layout, this, true)
        val view = findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie)
        setVoiceView(view, true)
        // The empty listener makes the voice view clickable, so it takes touches itself instead of
        // passing them to the parent. setVoiceClickListener can later replace it with a real
        // handler.
        findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie).setOnClickListener {  }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.choice_word_stem_layout, this, true)
        val view = findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie)
        setVoiceView(view, true)
        findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie).setOnClickListener {  }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.choice_word_stem_layout, this, true)
        val view = findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie)
        setVoiceView(view, true)
        findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie).setOnClickListener {  }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        LayoutInflater.from(context).inflate(R.layout.choice_word_stem_layout, this, true)
        val view = findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie)
        setVoiceView(view, true)
        findViewById<CommonVoiceLottieView>(R.id.choiceWordStemLottie).setOnClickListener {  }
    }


    /**
     * Only the text changes; all other styling stays as the layout inflated it.
     */
    fun setStemTitle(title: String) {
        val view = findViewById<FontTextView>(R.id.choiceWordStemTv)
        view.text = title
    }

    /**
     * Returns the same view that the constructors registered with setVoiceView.
     */
    fun getVoiceLottieView(): CommonVoiceLottieView {
        return findViewById(R.id.choiceWordStemLottie)
    }

}
