/*
 * Gives each RecyclerView item a left inset of offset pixels whenever its position is no greater
 * than the adapter's item count.
 */
package com.baijiahulian.maodou.course

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

internal class CourseItemDecoration(
        private var offset: Int,
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.layoutManager?.getPosition(view) ?: 0
        val itemCount = parent.adapter?.itemCount ?: -1
        // With no adapter the count is -1, so even position 0 gets no inset.
        if (position <= itemCount) {
            outRect.left = offset
        }
    }
}
