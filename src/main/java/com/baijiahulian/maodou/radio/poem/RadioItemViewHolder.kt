/*
 * Plain RecyclerView row holder that RadioListAdapter uses for normal radio rows.
 */
package com.baijiahulian.maodou.radio.poem

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RadioItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
