/*
 * Lists a poem one line per row. setLines replaces the held lines with a copy of the given list
 * and redraws all rows. While binding, a line that ends in a full-width comma, a full-width period
 * or an ASCII comma gets two leading spaces.
 */
package com.baijiahulian.maodou.learntools.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R

class PoemTextAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val lines = mutableListOf<String>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PoemTextViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_poem_without_score, parent, false)
        )
    }

    override fun getItemCount() = lines.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        var line = lines[position]
        // Lines ending with punctuation get a leading indent
        if (line.endsWith("，") || line.endsWith("。") || line.endsWith(",")) {
            // Example: "abc，" is shown as "  abc，", while "abc？" or "abc." stays unchanged; the
            // stored line itself is never modified.
            line = "  $line"
            // Logs each time such a row is bound, so the same line can be logged again when it is
            // scrolled back into view.
            LoganUtils.logDebug("PoemMainAdapter", "已标点符号结尾")

        }
        with(holder.itemView) {
            val textView = findViewById<FontTextView>(R.id.poemText)
            textView.text = line
        }

    }

    fun setLines(data: List<String>) {
        lines.clear()
        // addAll copies the elements, so later changes to the caller's list do not reach the
        // adapter until setLines is called again.
        lines.addAll(data)
        notifyDataSetChanged()
    }

    class PoemTextViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
