/*
 * A loading-state view: a FrameLayout that inflates xzk_layout_loading into itself and exposes its
 * spinner and label. Both color setters tint the pbLoading progress bar's indeterminate drawable
 * with the same filter. One takes a color resource, the other a color value, and setText fills
 * tvLoading.
 */
package com.valravia.xzkit.widgets.loading

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.MainThread
import androidx.core.content.ContextCompat
import androidx.core.widget.ContentLoadingProgressBar
import com.valravia.xzkit.R

class XZLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.xzk_layout_loading, this, true)
    }

    @MainThread
    fun setProgressColorRes(@ColorRes colorId: Int) {
        // The resource id is resolved to a color value through ContextCompat.getColor before the
        // filter is built.
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.pbLoading)!!
        // MULTIPLY scales each drawable pixel by the color, so white parts take the given color
        // and transparent parts stay transparent.
        progressBar.indeterminateDrawable.colorFilter = PorterDuffColorFilter(
            ContextCompat.getColor(context, colorId), PorterDuff.Mode.MULTIPLY
        )
    }

    @MainThread
    fun setProgressColor(@ColorInt color: Int) {
        val progressBar = findViewById<ContentLoadingProgressBar>(R.id.pbLoading)!!
        progressBar.indeterminateDrawable.colorFilter = PorterDuffColorFilter(
            color, PorterDuff.Mode.MULTIPLY
        )
    }

    @MainThread
    fun setText(text: String?) {
        findViewById<TextView>(R.id.tvLoading)!!.text = text
    }
}
