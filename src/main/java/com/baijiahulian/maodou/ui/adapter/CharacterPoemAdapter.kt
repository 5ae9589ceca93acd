/*
 * Lists a CharArray one character per row, using the character_poem_item layout and its
 * characterPoemText view. Data comes in through setContent, which triggers a full rebind. Taps on
 * a row's text reach the listener given to setListener, along with the row position and the
 * character.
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

class CharacterPoemAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context: Context? = null
    private var listener: OnItemClickListener? = null
    private var content = charArrayOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.character_poem_item, parent, false)
        return ViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return content.size
    }

    /**
     * Stores the given array itself and redraws all rows, so getItemCount follows its length; an
     * empty array shows nothing.
     */
    fun setContent(content: CharArray) {
        this.content = content
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.findViewById<FontTextView>(PoetryResources.ViewIds.characterPoemText).text =
            content[position].toString()
        // With no listener set, a tap is ignored. Otherwise it reports the text view, the position
        // captured at bind time and the character, so content "xyz" tapped at row 2 sends 2 and
        // "z".
        holder.itemView.findViewById<FontTextView>(PoetryResources.ViewIds.characterPoemText).setOnClickListenerWithoutEffect {

            listener?.onItemClick(
                holder.itemView.findViewById<FontTextView>(PoetryResources.ViewIds.characterPoemText),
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
