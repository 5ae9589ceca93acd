/*
 * Draws a horizontal row of star images in which the first lightCount stars use the light drawable
 * and the rest use the grey one. The drawables, star count, lit count and spacing come from
 * StarsView XML attributes. init builds one child ImageView per star, and setStarLightNumber later
 * repaints those same children or hides the row.
 */
package com.baijiahulian.maodou.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import com.valdenix.maodou.poetry.R

class StarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    var lightDrawable: Drawable? = null
    var greyDrawable: Drawable? = null
    var space = 20
    var totalCount = 0
    var lightCount = 0


    init {
        // Attributes are read by raw index into the StarsView array: 2 is the light drawable, 0
        // the grey one, 3 the spacing (default 20 px), 4 the star count (default 3) and 1 the lit
        // count (default 0).
        val ta = context.obtainStyledAttributes(attrs, R.styleable.StarsView)
        lightDrawable = ta.getDrawable(2)
        greyDrawable = ta.getDrawable(0)
        space = ta.getDimensionPixelSize(3, 20)
        totalCount = ta.getInt(4, 3)
        lightCount = ta.getInt(1, 0)

        ta.recycle()
        orientation = HORIZONTAL
        addStarViews()
    }

    /**
     * Only the first star has no start margin, so three stars with space 20 are separated by two
     * 20 px gaps.
     */
    private fun addStarViews() {
        for (i in 0 until totalCount) {
            val imageView = AppCompatImageView(context)
            if (i < lightCount) {
                imageView.setImageDrawable(lightDrawable)
            } else {
                imageView.setImageDrawable(greyDrawable)
            }
            val layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            if (i != 0) {
                layoutParams.marginStart = space
            }
            addView(imageView, layoutParams)
        }
    }

    /**
     * -1 hides the row; any other count shows it and lights that many stars from the start, so
     * values above totalCount light every star and other negative values light none.
     */
    fun setStarLightNumber(count: Int) {
        if (count == -1) {
            this.visibility = GONE
        } else {
            this.visibility = VISIBLE
            this.lightCount = count
            refreshStars()
        }
    }

    /**
     * Expects the first totalCount children to be the ImageViews that addStarViews created, since
     * no other code adds stars.
     */
    private fun refreshStars() {
        for (i in 0 until totalCount) {
            val imageView = getChildAt(i) as ImageView
            if (i < lightCount) {
                imageView.setImageDrawable(lightDrawable)
            } else {
                imageView.setImageDrawable(greyDrawable)
            }
        }
    }

    companion object
}
