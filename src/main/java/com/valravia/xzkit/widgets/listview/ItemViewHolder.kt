/*
 * Pairs an item view with a nullable Cell. Only code in the same module can construct it.
 */
package com.valravia.xzkit.widgets.listview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder<T> internal constructor(itemView: View, internal val binder: Cell<T>?) : RecyclerView.ViewHolder(itemView) {

}
