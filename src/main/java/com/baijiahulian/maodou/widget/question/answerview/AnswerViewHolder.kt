/*
 * Base answer-item holder whose empty bind each subclass calls first before filling its own view.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File

open class AnswerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun bind(text: String?, file: File?) {
    }

    companion object
}
