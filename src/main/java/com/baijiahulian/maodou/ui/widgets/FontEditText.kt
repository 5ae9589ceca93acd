/*
 * EditText that picks its typeface once, at construction, from the fontTypeface XML attribute,
 * mapping values 1 to 6 onto the FontTypefaces getters. The one- and two-argument constructors
 * delegate to the three-argument one, so every path reads the attribute.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import com.ixtavan.ei.common.R

/**
 * 字体设置EditText，可通过 fontTypeface 属性设置六种字体
 */
class FontEditText : EditText {
    constructor(mContext: Context) : this(mContext, null)
    constructor(mContext: Context, attrs: AttributeSet?) : this(mContext, attrs, 0)
    constructor(mContext: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(mContext, attrs, defStyleAttr) {
        val typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.FontEditText)
        try {
            // A missing attribute defaults to 1, the first Zhunyuan typeface. A value outside 1 to
            // 6 matches no branch and keeps the default typeface. For example, fontTypeface=5
            // selects getZhengYuanTypeface().
            when (typedArray.getInt(R.styleable.FontEditText_fontTypeface, 1)) {
                1 -> {
                    typeface = FontTypefaces.getZhunyuanTypeface1()
                }
                2 -> {
                    typeface = FontTypefaces.getZhunyuanTypeface2()
                }
                3 -> {
                    typeface = FontTypefaces.getZhunyuanTypeface3()
                }
                4 -> {
                    typeface = FontTypefaces.getZhunyuanTypeface4()
                }

                5 -> {
                    typeface = FontTypefaces.getZhengYuanTypeface()
                }
                6 -> {
                    typeface = FontTypefaces.getYuantiTypeface()
                }
            }
        } finally {
            // In finally, so the TypedArray is recycled even if a typeface getter throws.
            typedArray.recycle()
        }
    }
}
