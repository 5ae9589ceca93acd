package com.ixtavan.ei.common.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView

object RecyclerUtils {

    /**
     * The child whose vertical centre lies nearest the list's centre (the row a number picker
     * shows as chosen), or null when the list has no children.
     */
    fun findCenterView(layoutManager: RecyclerView.LayoutManager?): View? {
        layoutManager ?: return null
        val center = layoutManager.paddingTop +
                (layoutManager.height - layoutManager.paddingTop - layoutManager.paddingBottom) / 2
        var closest: View? = null
        var closestDistance = Int.MAX_VALUE
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val childCenter = layoutManager.getDecoratedTop(child) +
                    layoutManager.getDecoratedMeasuredHeight(child) / 2
            val distance = Math.abs(childCenter - center)
            if (distance < closestDistance) {
                closestDistance = distance
                closest = child
            }
        }
        return closest
    }
}
