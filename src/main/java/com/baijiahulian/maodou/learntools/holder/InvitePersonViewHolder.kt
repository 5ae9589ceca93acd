/*
 * Wraps a row view for a RecyclerView and holds no fields of its own.
 */
package com.baijiahulian.maodou.learntools.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class InvitePersonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
