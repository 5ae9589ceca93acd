/*
 * Adapter that lists poem text from PoemScore entries and highlights one selected row.
 * updateScores rebuilds the list from a map keyed by question id, using the order of a question
 * list. setSelectedPosition sends Boolean payloads to the partial-bind overload, which scales the
 * row's text up or down instead of rebinding it. Clicks on a row's retry text are forwarded to the
 * listener with that row's position.
 */
package com.baijiahulian.maodou.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.course.v3.Question
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.baijiahulian.maodou.utils.AnimationUtils
import com.valdenix.maodou.poetry.R

class PoemScoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    private var listener: OnItemClickListener? = null

    private var scores = ArrayList<PoemScore>()
    private var selectedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_poetry, parent, false)
        return PoemViewHolder(view)
    }

    override fun getItemCount(): Int = scores.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val subtitle = scores[position].poemText
        holder.itemView.findViewById<FontTextView>(R.id.poetryTv).text = subtitle
        // The lambda captures the position as it was at bind time, and that value is what the
        // listener receives.
        holder.itemView.findViewById<FontTextView>(R.id.recordAgainTv).setOnClickListenerWithEffect {
            listener?.onItemClick(position)
        }
    }

    /**
     * A payload comes only from updateSelectionState. True scales poetryTv from 1 to 1.2, and
     * false scales it back from 1.2 to 1. An empty payload list means a normal full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else if (payloads.size > 0 && (payloads[0] as Boolean)) {
            AnimationUtils.scaleView(holder.itemView.findViewById<FontTextView>(R.id.poetryTv), 1f, 1.2f)
        } else {
            AnimationUtils.scaleView(holder.itemView.findViewById<FontTextView>(R.id.poetryTv), 1.2f, 1f)
        }
    }

    /**
     * The list is always cleared first, so the result never mixes old and new entries. The adapter
     * is refreshed fully once at the end, or once on the early return.
     */
    fun updateScores(list: LinkedHashMap<Int, PoemScore>, questionList: List<Question>) {
        scores.clear()
        // When the counts match, scores follow the question order. If any question id has no
        // score, the whole list falls back to the map's insertion order.
        if (questionList.size == list.size) {
            questionList.forEach {
                val temp = list[it.questionId]
                if (temp == null) {
                    scores.clear()
                    list.forEach { scores.add(it.value) }
                    notifyDataSetChanged()
                    return
                }
                scores.add(temp)
            }
        } else {
            // When the counts differ, the first questionList.size entries are kept in map
            // insertion order. For example, 5 entries and 3 questions keep the first 3. Returning
            // from forEach only skips the rest, so no more entries are added.
            var i = 0
            list.forEach { entry: Map.Entry<Int, PoemScore> ->
                if (i >= questionList.size) {
                    return@forEach
                }
                scores.add(entry.value)
                i++
            }
        }
        notifyDataSetChanged()
    }

    /**
     * The old row must be deselected before the index changes, otherwise it would never get its
     * false payload. Selecting the same position again sends false and then true.
     */
    fun setSelectedPosition(position: Int) {
        updateSelectionState(false)
        selectedPosition = position
        updateSelectionState(true)
    }

    private fun updateSelectionState(selected: Boolean) {
        val size = scores.size
        // This guards the initial -1 and any index left out of range after updateScores shrinks
        // the list.
        if (selectedPosition >= 0 && size > selectedPosition) {
            notifyItemChanged(selectedPosition, selected)
        }
    }

    class PoemViewHolder(v: View) : RecyclerView.ViewHolder(v)

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
