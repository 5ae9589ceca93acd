/*
 * Builds the stem view for a voice question, showing an image and a voice animation. All four
 * constructors inflate the same layout and register voiceStemLottieView through setVoiceView with
 * true. The other methods set the image, attach a click handler and expose the voice view to
 * callers.
 */
package com.baijiahulian.maodou.widget.question.stemview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.voice_stem_layout.view.*

class VoiceStemView : AbstractQuestionStemView {

  constructor(context: Context) : super(context) {
    LayoutInflater.from(context).inflate(R.layout.voice_stem_layout, this, true)
    // The layout must be inflated before this call, because voiceStemLottieView resolves only once
    // the layout is attached.
    setVoiceView(voiceStemLottieView, true)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    LayoutInflater.from(context).inflate(R.layout.voice_stem_layout, this, true)
    setVoiceView(voiceStemLottieView, true)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
    context,
    attrs,
    defStyle
  ) {
    LayoutInflater.from(context).inflate(R.layout.voice_stem_layout, this, true)
    setVoiceView(voiceStemLottieView, true)
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
    context,
    attrs,
    defStyle,
    defStyleRes
  ) {
    LayoutInflater.from(context).inflate(R.layout.voice_stem_layout, this, true)
    setVoiceView(voiceStemLottieView, true)
  }

  fun setPoemImage(bitmap: Bitmap) {
    voiceStemImg.setImageBitmap(bitmap)
  }

  fun setPoemImage(drawable: Drawable) {
    voiceStemImg.setImageDrawable(drawable)
  }

  fun setLottieClickListener(listener: View.OnClickListener) {
    // Attaches the listener to the outer container rather than using setVoiceClickListener, which
    // targets the inner animation and ignores null.
    voiceStemLottieView.setOnClickListenerWithoutEffect(listener)
  }

  fun getVoiceLottieView(): CommonVoiceLottieView = voiceStemLottieView

  // Resolved lazily on first use and returns the same view as voiceStemImg.
  val stemImageView by lazy {
    findViewById<ImageView>(R.id.voiceStemImg)
  }
}
