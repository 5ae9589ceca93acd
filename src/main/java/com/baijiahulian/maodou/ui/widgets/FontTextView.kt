/*
 * TextView that applies one of six FontTypefaces styles at construction from the typeface XML
 * attribute. All constructors funnel into the three-argument one, which reads the attribute,
 * stores the chosen number and sets the typeface. The class is open for subclasses.
 */
package com.baijiahulian.maodou.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.ixtavan.ei.common.R

/**
 * 字体设置TextView，可通过 typeface 属性设置六种字体
 */
open class FontTextView : AppCompatTextView {

    /**
     * Style number from XML, set to 1 when the attribute is absent.
     */
    private var typefaceStyle = 0

    constructor(mContext: Context) : this(mContext,null)
    constructor(mContext: Context, attrs : AttributeSet?):this(mContext,attrs,0)
    constructor(mContext: Context, attrs: AttributeSet?, defStyleAttr: Int) :super(mContext,attrs,defStyleAttr){
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FontTextView)
        try {
            typefaceStyle = typedArray.getInt(R.styleable.FontTextView_typeface, 1)
            // Values outside 1 to 6 match no branch, so the inherited typeface stays.
            when (typefaceStyle) {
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
            // In finally, so the TypedArray is recycled even if a getter throws.
            typedArray.recycle()
        }
    }
}
