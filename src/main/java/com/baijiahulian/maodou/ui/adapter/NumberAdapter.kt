/*
 * Adapter that shows a fixed list of integers as text cells, each followed by a fixed suffix.
 * Entries equal to -1 show as blank cells. The text colour is picked once, per created holder,
 * from textColorType.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R

class NumberAdapter(
    private val numberList: List<Int>,
    private val suffix: String,
    // 1 draws the text in grey, any other value in dark grey
    private val textColorType: Int = 1
) : RecyclerView.Adapter<NumberAdapter.DateViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.profile_date_item, parent, false)
        // The colour is set here rather than at bind time because it depends only on
        // textColorType, which is fixed for the adapter's lifetime. Every recycled holder
        // therefore keeps the right colour.
        if (textColorType == 1) {
            view.findViewById<FontTextView>(R.id.dateText).setTextColor(context.resources.getColor(R.color.color_8F8F8F, null))
        } else {
            view.findViewById<FontTextView>(R.id.dateText).setTextColor(context.resources.getColor(R.color.color_222222, null))
        }
        return DateViewHolder(view)
    }

    fun getNumber(position: Int): Int {
        return numberList[position]
    }

    /**
     * Despite the parameter name, this looks up a value and returns its first index in numberList,
     * or -1 when the value is absent. For example, with [3, 5, 5], passing 5 returns 1.
     */
    fun indexOfNumber(position: Int): Int {
        return numberList.indexOf(position)
    }

    override fun getItemCount(): Int {
        return numberList.size
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {
        // A -1 entry acts as a blank placeholder. With numberList [-1, 5] and suffix "x", position
        // 0 shows "" and position 1 shows "5x".
        holder.view.findViewById<FontTextView>(R.id.dateText).text =
            if (getNumber(position) == -1) "" else "${numberList[position]}$suffix"
    }

    class DateViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
