/*
 * Shows a poem line being read, with chosen characters coloured. showContent moves the old line
 * into a "previous" text view with a slide, shrink and fade animation. markWords or markWordRange
 * then writes the new line, fully or as a sub-range, into the current view. markedText carries the
 * coloured version of the current line between these calls; the next showContent shows it as the
 * previous line. Single-word mode turns off the previous line, and visibility changes are also
 * passed to VdsAgent.
 */
package com.baijiahulian.maodou.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.PoetryResources
import com.growingio.android.sdk.autoburry.VdsAgent

class PoemReadView @JvmOverloads constructor(
        context: Context,
        set: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, set, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(PoetryResources.layout.view_poem_read, this)
    }

    /**
     * previousText is kept only as a plain string, used to measure how far animatePrevious slides
     * the previous line.
     */
    private var previousText: String = ""
    private var currentText: String = ""
    /**
     * markedText is the spanned form of currentText produced by the last mark call; showContent
     * reuses it as the previous line's text.
     */
    private var markedText: SpannableStringBuilder = SpannableStringBuilder()

    var justOnlyOneWords = false

    /**
     * This holds a colour resource id, not a colour value; it is resolved through ContextCompat
     * each time spans are built, so setMarkWordColor affects only later marks.
     */
    private var markWordColor: Int = PoetryResources.color.color_FFAF38

    fun showContent(content: String) {
        previousText = currentText
        currentText = content
        // This does not write the new line to the current view; it clears it, and a following
        // markWords or markWordRange call fills it in.
        if (previousText.isNotEmpty() && !justOnlyOneWords) {
            val previousTextView = findViewById<FontTextView>(PoetryResources.ViewIds.previousTextView)
            previousTextView.text = markedText
            findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).text = ""
            animatePrevious(previousTextView)
        }
    }

    @Synchronized
    fun markWords(marks: List<Int>?) {
        // With null marks or an empty current line, the plain text is shown and markedText is
        // reset to an unspanned copy.
        if (marks != null && currentText.isNotEmpty()) {
            markedText = buildMarkedText(currentText, marks)
            findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).text = markedText
        } else {
            findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).text = currentText
            markedText = SpannableStringBuilder(currentText)
        }
    }

    @Synchronized
    fun markWordRange(marks: List<Int>?, startPos: Int, endPos: Int) {
        if (marks != null && currentText.isNotEmpty()) {
            markedText = buildMarkedText(currentText, marks)
            // A start or end of -1 leaves the view unchanged, but markedText has already been
            // rebuilt.
            if (startPos == -1 || endPos == -1) return
            // endPos is treated as inclusive when it lies inside the text. For example, with a
            // length of 5, start 0 and end 2 show characters 0 to 2, while an end of 5 stays 5 and
            // shows up to the end.
            val currentEndPos = if (markedText.length > endPos) {
                endPos + 1
            } else {
                endPos
            }
            val p = SpannableStringBuilder(markedText, startPos, currentEndPos)
            findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).text = p
        } else {
            findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).text = currentText
            markedText = SpannableStringBuilder(currentText)
        }
    }

    fun clearText() {
        previousText = ""
        currentText = ""
        markedText.clear()
        findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).text = ""
        findViewById<FontTextView>(PoetryResources.ViewIds.previousTextView).text = ""
    }

    private fun animatePrevious(textView: TextView) {
        // The slide starts at half the measured width of the previous line and settles at 0. It
        // runs together with scaleX going from 1.5 to 1 and alpha going from 1 to 0.6, all
        // decelerating over 250 ms.
        val translationXAnimator = ObjectAnimator.ofFloat(textView, "translationX",
                (textView.paint.measureText(previousText))/2, 0f)
        translationXAnimator.interpolator = DecelerateInterpolator()
        translationXAnimator.duration = 250

        val scaleAnimator = ObjectAnimator.ofFloat(textView, "scaleX", 1.5f, 1.0f)
        scaleAnimator.interpolator = DecelerateInterpolator()
        scaleAnimator.duration = 250

        val alphaAnimator = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.6f)
        alphaAnimator.interpolator = DecelerateInterpolator()
        alphaAnimator.duration = 250

        val animSet = AnimatorSet()
        animSet.playTogether(translationXAnimator, scaleAnimator, alphaAnimator)
        animSet.start()
    }

    private fun buildMarkedText(text: String, marks: List<Int>): SpannableStringBuilder {
        val s = SpannableStringBuilder(text)
        for (i in marks) {
            // Indices past the end are skipped. For the text "abcde" with marks [0, 2, 9], only
            // characters 0 and 2 are coloured.
            if (i >= text.length) continue
            // Each span covers exactly one character, from i to i + 1.
            s.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, markWordColor)), i,
              i + s[i].toString().length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return s
    }

    fun setMarkWordColor(colorId: Int) {
        markWordColor = colorId
    }

    fun setTypeface(font: Typeface) {
        findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).typeface = font
        findViewById<FontTextView>(PoetryResources.ViewIds.previousTextView).typeface = font
    }

    fun setPreviousVisible(visible: Boolean) {
        if (visible) {
            val previousTextView = findViewById<FontTextView>(PoetryResources.ViewIds.previousTextView)
            previousTextView.visibility = View.VISIBLE
            VdsAgent.onSetViewVisibility(previousTextView, View.VISIBLE)
        } else {
            val previousTextView = findViewById<FontTextView>(PoetryResources.ViewIds.previousTextView)
            previousTextView.visibility = View.GONE
            VdsAgent.onSetViewVisibility(previousTextView, View.GONE)
        }
    }

    fun setSingleWordMode() {
        // Setting this flag makes showContent skip moving the old line into the previous view.
        justOnlyOneWords = true
        val previousTextView = findViewById<FontTextView>(PoetryResources.ViewIds.previousTextView)
        previousTextView.visibility = View.GONE
        VdsAgent.onSetViewVisibility(previousTextView, View.GONE)
        // The root view's layout params are switched to wrap content. Any exception, such as the
        // root view not being found, is printed and ignored, so single-word mode still applies.
        try {
            val params = findViewById<RelativeLayout>(PoetryResources.ViewIds.readPoemRootView).layoutParams
            params.width = LayoutParams.WRAP_CONTENT
            params.height = LayoutParams.WRAP_CONTENT
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setTypefaceAndSize(tf: Typeface, size: Float) {
        findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).run {
            typeface = tf
        }
        // The Kotlin textSize setter maps to TextView.setTextSize(float), so size is taken in sp.
        findViewById<FontTextView>(PoetryResources.ViewIds.currentTextView).textSize = size
    }

    companion object {

    }
}
