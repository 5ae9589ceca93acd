/*
 * Picture-question stem view. It inflates its layout into itself, registers the voice animation
 * view as selected, and shows the stem picture in one of two ways: through Glide with cropping and
 * rounded corners, or as a plain drawable. Every constructor runs the same three steps, so the
 * view behaves alike whether it is built in code or from XML.
 */
package com.baijiahulian.maodou.widget.question.stemview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.ixtavan.ei.common.utils.dpToPx
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.valdenix.maodou.poetry.R

class ChoicePictureStemView : AbstractQuestionStemView {

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.choice_picture_stem_layout, this, true)
        // The voice view is looked up only after inflation, because it exists only inside the
        // inflated layout.
        val view = findViewById<CommonVoiceLottieView>(R.id.choicePicStemVoiceLottie)
        setVoiceView(view, true)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.choice_picture_stem_layout, this, true)
        val view = findViewById<CommonVoiceLottieView>(R.id.choicePicStemVoiceLottie)
        setVoiceView(view, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.choice_picture_stem_layout, this, true)
        val view = findViewById<CommonVoiceLottieView>(R.id.choicePicStemVoiceLottie)
        setVoiceView(view, true)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        LayoutInflater.from(context).inflate(R.layout.choice_picture_stem_layout, this, true)
        val view = findViewById<CommonVoiceLottieView>(R.id.choicePicStemVoiceLottie)
        setVoiceView(view, true)
    }


    fun setPictureBitmap(bitmap: Bitmap) {
        // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped image
        // that fills the view. The radius comes from 36f.dpToPx() in the common utils package, not
        // from the widget util helper.
        val options: RequestOptions = RequestOptions.bitmapTransform(
            MultiTransformation(
                CenterCrop(),
                RoundedCorners(36f.dpToPx())
            )
        )
        // Glide.with(this) ties the request to the lifecycle of the screen that hosts this view.
        Glide.with(this).asBitmap().apply(options).load(bitmap).into(findViewById<ImageView>(R.id.choicePicStemImg))
    }

    fun setPictureDrawable(drawable: Drawable) {
        // Sets the drawable directly, with no cropping or corner rounding.
        findViewById<ImageView>(R.id.choicePicStemImg).setImageDrawable(drawable)
    }

    /**
     * Returns the same view that the constructors passed to setVoiceView.
     */
    fun getVoiceLottieView(): CommonVoiceLottieView {
        return findViewById(R.id.choicePicStemVoiceLottie)
    }

    fun playVoiceAnimation() {
        findViewById<CommonVoiceLottieView>(R.id.choicePicStemVoiceLottie).cancelAnim()
    }
}
