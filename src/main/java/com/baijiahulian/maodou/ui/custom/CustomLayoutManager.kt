/*
 * Slows vertical scrolling: each requested distance is scaled by scale (0.8) before
 * LinearLayoutManager scrolls, so content moves less than the gesture.
 */
package com.baijiahulian.maodou.ui.custom

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class CustomLayoutManager : LinearLayoutManager {
    private var scale:Double = 0.8
    constructor(context: Context?, orientation: Int, reverseLayout: Boolean)
            :super(context, orientation, reverseLayout) {

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int,
                defStyleRes: Int):super(context, attrs, defStyleAttr, defStyleRes) {

    }

    override fun scrollVerticallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val dy = super.scrollVerticallyBy((dx * scale).toInt(), recycler, state)
        // E.g. dx=100 scales to 80. If the base consumes all 80, 100 is reported, so no leftover
        // reaches the RecyclerView. At the list end it may consume only 30, and 30 is returned.
        return if (dy != (dx * scale).toInt()) {
            dy
        } else {
            dx
        }
    }
}
