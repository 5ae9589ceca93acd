/*
 * A blank-state view: a FrameLayout that inflates xzk_layout_blank into itself when it is built.
 * Callers then set the image and text of its ivBlank and tvBlank children, which are looked up on
 * each call.
 */
package com.valravia.xzkit.widgets.loading

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.MainThread
import com.valravia.xzkit.R

class XZBlankView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        initView()
    }

    private fun initView() {
        // With attachToRoot set to true, the inflated views are added straight away as children of
        // this FrameLayout.
        LayoutInflater.from(context)
            .inflate(R.layout.xzk_layout_blank, this, true)

    }

    @MainThread
    fun setImage(@DrawableRes resId: Int) {
        findViewById<ImageView>(R.id.ivBlank)!!.setImageResource(resId)
    }

    @MainThread
    fun setText(text: String?) {
        findViewById<TextView>(R.id.tvBlank)!!.text = text
    }

}
