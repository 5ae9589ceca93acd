/*
 * Inflates week_layout into itself and exposes its week group, time and title views for callers to
 * fill. clipChildren is turned off so children may draw beyond their own bounds.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils

class WeekView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    var drawablePadding = 0
    /**
     * Looked up lazily on first access, which comes after init has inflated the layout.
     */
    val weekGroupView by lazy { findViewById<WeekGroupView>(R.id.weekGroup) }
    val weekTime by lazy { findViewById<FontTextView>(R.id.weekTime) }
    val weekTitle by lazy { findViewById<FontTextView>(R.id.weekTitle) }
    private val maoDouImageView by lazy { findViewById<ImageView>(R.id.maoDouImageView) }

    init {
        drawablePadding = AutoSizeUtils.dp2px(context, 4F)
        inflateLayout()
    }

    private fun inflateLayout() {
        LayoutInflater.from(context).inflate(R.layout.week_layout, this, true)
        clipChildren = false
    }

}
