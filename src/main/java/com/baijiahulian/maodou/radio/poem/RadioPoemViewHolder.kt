/*
 * Bare RecyclerView holder that wraps an item view and has no bindings of its own.
 */
package com.baijiahulian.maodou.radio.poem

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RadioPoemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
}
