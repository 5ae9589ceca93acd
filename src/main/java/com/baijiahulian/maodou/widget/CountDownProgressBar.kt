/*
 * Wraps a ProgressBar declared in count_down_progress_bar_view_layout inside a ConstraintLayout,
 * forwarding progress values to it by view id.
 */
package com.baijiahulian.maodou.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ProgressBar

import com.valdenix.maodou.poetry.PoetryResources

class CountDownProgressBar : androidx.constraintlayout.widget.ConstraintLayout {
    /**
     * Each of the four constructors inflates the same layout and attaches it to this view, so the
     * inner ProgressBar exists whichever constructor the inflater or code uses.
     */
    constructor(context: Context): super(context) {
        LayoutInflater.from(context).inflate(PoetryResources.layout.count_down_progress_bar_view_layout, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        LayoutInflater.from(context).inflate(PoetryResources.layout.count_down_progress_bar_view_layout, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int): super(context,
            attributeSet,
            defStyleAttr) {
        LayoutInflater.from(context).inflate(PoetryResources.layout.count_down_progress_bar_view_layout, this, true)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context,
            attributeSet,
            defStyleAttr,
            defStyleRes) {
        LayoutInflater.from(context).inflate(PoetryResources.layout.count_down_progress_bar_view_layout, this, true)
    }

    /**
     * The inner bar is looked up by id on every call.
     */
    fun setProgress(progress: Int) {
        (findViewById<ProgressBar>(PoetryResources.ViewIds.progressView)).setProgress(progress)
    }
}
