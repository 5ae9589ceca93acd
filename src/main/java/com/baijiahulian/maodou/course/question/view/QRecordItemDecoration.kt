/*
 * Spaces list items 8 dp apart by giving each item a bottom offset except the last, so no gap
 * trails the list.
 */
package com.baijiahulian.maodou.course.question.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.utils.dpToPx

class QRecordItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        // Requires an attached adapter, because !! throws without one.
        if (childAdapterPosition != parent.adapter!!.itemCount - 1) {
            outRect.bottom = dpToPx(8f)
        }
    }
}
