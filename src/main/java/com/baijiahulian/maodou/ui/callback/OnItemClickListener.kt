/*
 * Callback for a tapped item: its view, its position and its data.
 */
package com.baijiahulian.maodou.ui.callback

import android.view.View

interface OnItemClickListener {
    fun onItemClick(clickedView: View, position: Int, any: Any)
}
