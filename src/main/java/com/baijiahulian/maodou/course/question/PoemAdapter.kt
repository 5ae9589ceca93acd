/*
 * Shows a list of poem lines with their scores. Each row is inflated from one item layout and
 * filled from the PoemScore at its position. The score text is coloured by score band, and both
 * texts are drawn in fake bold. setData swaps in a whole new list and redraws every row. The
 * context is captured when a row is first created, so colour lookups during binding depend on
 * onCreateViewHolder having run.
 */
package com.baijiahulian.maodou.course.question

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.PoetryResources.ViewIds
import com.valdenix.maodou.poetry.R

class PoemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder and null until then. While it is null, the first
     * colour pass falls back to the parsed hex colours and the second pass is skipped.
     */
    private var context: Context? = null

    /**
     * setData assigns the caller's list directly rather than copying it, so later edits to that
     * list show only after another notify call.
     */
    private var poemScoreList: ArrayList<PoemScore> = ArrayList()

    private var spaceIndex: Int = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        this.context = parent.context
        val viewHolder = LayoutInflater.from(context)
            .inflate(R.layout.item_poem_with_score, parent, false)
        return MyViewHolder(viewHolder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        val levelType1PoemScore = poemScoreList[position]

        val score = levelType1PoemScore.poemScore

        // First colour pass: above 70 is green, 40 to 70 is black and below 40 is red. For
        // example, 70 falls in the black band and 39 in the red one.
        when {
            score > 70 -> {
                //绿色
                holder.itemView.findViewById<FontTextView>(ViewIds.poemScore).setTextColor(
                    context?.resources?.getColor(R.color.color_44CB54) ?: Color.parseColor("#44CB54")
                )
            }

            score >= 40 -> {
                //黑色
                holder.itemView.findViewById<FontTextView>(ViewIds.poemScore).setTextColor(
                    context?.resources?.getColor(R.color.color_222222) ?: Color.parseColor("#222222")
                )
            }

            else -> {
                //红色
                holder.itemView.findViewById<FontTextView>(ViewIds.poemScore)
                    .setTextColor(
                        context?.resources?.getColor(R.color.color_F46A42) ?: Color.parseColor("#F46A42")
                    )
            }
        }

        holder.itemView.findViewById<FontTextView>(ViewIds.poemScore).text = score.toString()
        holder.itemView.findViewById<FontTextView>(ViewIds.poemText).paint.isFakeBoldText = true
        holder.itemView.findViewById<FontTextView>(ViewIds.poemScore).paint.isFakeBoldText = true
        holder.itemView.findViewById<FontTextView>(ViewIds.poemText).text =
            levelType1PoemScore.poemText

        // When a context is present, this pass runs after the one above and sets the colour that
        // stays on screen. Below 40 is red, 40 to 69 is near-black and 70 and above is green, so a
        // score of 70 ends up green.
        context?.let {
            if (score < 40) {
                LoganUtils.instance.logDebug("PoemAdapter", "onBindViewHolder0: ")
                holder.itemView.findViewById<FontTextView>(ViewIds.poemScore)
                    .setTextColor(it.getColor(R.color.color_F36941))
            } else if (score < 70) {
                LoganUtils.instance.logDebug("PoemAdapter", "onBindViewHolder1: ")
                holder.itemView.findViewById<FontTextView>(ViewIds.poemScore)
                    .setTextColor(it.getColor(R.color.color_212121))
            } else {
                LoganUtils.instance.logDebug("PoemAdapter", "onBindViewHolder2: ")
                holder.itemView.findViewById<FontTextView>(ViewIds.poemScore)
                    .setTextColor(it.getColor(R.color.color_44CB53))
            }
        }
    }

    override fun getItemCount(): Int {
        return poemScoreList.size
    }

    /**
     * notifyDataSetChanged rebinds every visible row, since no finer change information is tracked
     * here.
     */
    fun setData(list: ArrayList<PoemScore>) {
        poemScoreList = list
        notifyDataSetChanged()
    }

    fun setSpaceIndex(index: Int) {
        spaceIndex = index
    }

    /**
     * Holds only the item view, so the text views are looked up by id on each bind.
     */
    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
