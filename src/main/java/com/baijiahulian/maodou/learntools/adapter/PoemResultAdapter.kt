/*
 * Shows one row per recited poem result, with the poem's text and its score. setScores copies only
 * the values of the given map, in the map's iteration order, into a private list and then redraws
 * every row. onBindViewHolder reads that list by position, so a row's place follows the order of
 * the map's entries.
 */
package com.baijiahulian.maodou.learntools.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.data.PoemScore
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R

class PoemResultAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val scores = arrayListOf<PoemScore>()
    private lateinit var context:Context
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        return PoemResultViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_recite_poem_result, parent, false)
        )
    }

    override fun getItemCount() = scores.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder.itemView) {
            val textView = findViewById<FontTextView>(R.id.poemTextView)
            textView.text = scores[position].poemText
            val scoreView = findViewById<FontTextView>(R.id.scoreTextView)
            scoreView.text = scores[position].poemScore.toString()
        }
    }

    /**
     * The Int keys are dropped; with a LinkedHashMap, rows keep the order in which entries were
     * first inserted, and a repeated key has already replaced its earlier value.
     */
    fun setScores(list: LinkedHashMap<Int, PoemScore>) {
        scores.clear()
        list.entries.forEach {
            scores.add(it.value)
        }
        // Redraws every row, because any number of rows may have changed.
        notifyDataSetChanged()
    }

    class PoemResultViewHolder(v: View) : RecyclerView.ViewHolder(v)
}
