/*
 * Builds the stem view for a poem-reading question, made up of poem text, an image and a voice
 * animation. Each of the four constructors inflates the same layout and switches the text view to
 * single-word mode with ZHUNYUAN at size 20. Each then registers voiceStemLottieView through
 * setVoiceView with false, where VoiceStemView passes true. The other methods forward text,
 * highlight indices, colours, images, alpha and click handling to the inflated children.
 */
package com.baijiahulian.maodou.widget.question.stemview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.baijiahulian.maodou.ui.widgets.ZHUNYUAN
import com.valdenix.maodou.poetry.R
import kotlinx.android.synthetic.main.readpoem_stem_layout.view.*

/**
 * 朗读古诗题目
 */
class ReadPoemStemView : AbstractQuestionStemView {

  constructor(context: Context) : super(context) {
    // Inflation must come first, because the synthetic view references below resolve only after
    // the layout is attached.
    LayoutInflater.from(context).inflate(R.layout.readpoem_stem_layout, this, true)
    voiceStemWordsTv.setSingleWordMode()
    voiceStemWordsTv.setTypefaceAndSize(ZHUNYUAN, 20F)
    setVoiceView(voiceStemLottieView, false)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(
    context,
    attrs
  ) {
    LayoutInflater.from(context).inflate(R.layout.readpoem_stem_layout, this, true)
    voiceStemWordsTv.setSingleWordMode()
    voiceStemWordsTv.setTypefaceAndSize(ZHUNYUAN, 20F)
    setVoiceView(voiceStemLottieView, false)
  }

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
  ) : super(context, attrs, defStyle) {
    LayoutInflater.from(context).inflate(R.layout.readpoem_stem_layout, this, true)
    voiceStemWordsTv.setSingleWordMode()
    voiceStemWordsTv.setTypefaceAndSize(ZHUNYUAN, 20F)
    setVoiceView(voiceStemLottieView, false)
  }

  constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    defStyleRes: Int
  ) : super(context, attrs, defStyle, defStyleRes) {
    LayoutInflater.from(context).inflate(R.layout.readpoem_stem_layout, this, true)
    voiceStemWordsTv.setSingleWordMode()
    voiceStemWordsTv.setTypefaceAndSize(ZHUNYUAN, 20F)
    setVoiceView(voiceStemLottieView, false)
  }

  /**
   * 古诗词文本
   */
  fun setPoemText(content: String) {
    voiceStemWordsTv.showContent(content)
  }

  /**
   * 设置高亮位置索引
   */
  fun setMarkedIndices(mutableList: MutableList<Int>?) {
    // The nullable list is passed on unchanged, so markWords decides what null means.
    voiceStemWordsTv.markWords(mutableList)
  }

  fun setLottieClickListener(listener: OnClickListener) {
    // Sets a plain listener on the whole voice container, unlike VoiceStemView, which uses
    // setOnClickListenerWithoutEffect.
    voiceStemLottieView.setOnClickListener(listener)
  }

  fun getLottieVoiceView(): CommonVoiceLottieView = voiceStemLottieView

  fun setLottieAlpha(alpha: Float) {
    // Alpha applies to the whole container, covering both the icon and the animation.
    voiceStemLottieView.alpha = alpha
  }

  fun setMarkWordColor(wordColor: Int) {
    voiceStemWordsTv.setMarkWordColor(wordColor)
  }

  fun setPoemImage(bitmap: Bitmap) {
    voiceStemImg.setImageBitmap(bitmap)
  }

  fun setPoemImage(drawable: Drawable) {
    voiceStemImg.setImageDrawable(drawable)
  }

  // Looked up on first access, after a constructor has inflated the layout, and returns the same
  // view that voiceStemImg refers to.
  val stemImageView by lazy {
    findViewById<ImageView>(R.id.voiceStemImg)
  }
}
