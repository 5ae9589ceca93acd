/*
 * Puts one character per row from a CharArray into the characterTwoText view of the
 * character_two_item layout. setContent replaces the data and rebinds everything. A listener from
 * setListener is then told which row and character were tapped.
 */
package com.baijiahulian.maodou.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class CharacterTwoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context: Context? = null
    private var rootView: View? = null
    private var listener: OnItemClickListener? = null
    private var content = charArrayOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.character_two_item, parent, false)
        return ViewHolder(rootView!!)
    }

    override fun getItemCount(): Int {
        return content.size
    }

    /**
     * Holds the caller's array by reference, not as a copy, and notifies a full data change; a
     * zero-length array means zero rows.
     */
    fun setContent(content: CharArray) {
        this.content = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
       holder.itemView.findViewById<FontTextView>(PoetryResources.ViewIds.characterTwoText).text =
            content[position].toString()

        // The listener is null until setListener is called, so earlier taps are dropped. Each tap
        // sends the text view, the bound position and that character as a string: for "ab", row 0
        // sends 0 and "a".
        holder.itemView.findViewById<FontTextView>(PoetryResources.ViewIds.characterTwoText).setOnClickListenerWithoutEffect {

            listener?.onItemClick(
                holder.itemView.findViewById<FontTextView>(PoetryResources.ViewIds.characterTwoText),
                position,
                content[position].toString()
            )
        }
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
