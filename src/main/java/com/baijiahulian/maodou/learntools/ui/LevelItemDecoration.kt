package com.baijiahulian.maodou.learntools.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of the level tabs on the picture-book home: a 10 dp gap after every tab but the last.
 */
class LevelItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val count = parent.adapter?.itemCount ?: 0
        if (position in 0 until count - 1) {
            outRect.right = (10 * view.resources.displayMetrics.density).toInt()
        }
    }
}
