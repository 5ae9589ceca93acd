/*
 * Displays picture-book levels as selectable tiles, each styled by a fixed mapping from level name
 * to an icon and a two-line label. setLevels replaces the list. Binding shows the icon for a level
 * whose isSelected is true, and the plain background plus label otherwise. A tap reports position
 * and levelId to the OnLevelClickListener and then rebinds every tile. A changed selection
 * therefore shows only if the listener has updated isSelected on the same Level objects or
 * supplied a new list.
 */
package com.baijiahulian.maodou.learntools.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.baijiahulian.maodou.learntools.model.Level
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R

class PicBookLevelAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val levels = mutableListOf<Level>()
    private var listener : OnLevelClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createLevelView is the only holder factory used.
        return bindLevel(holder as LevelViewHolder, position)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createLevelView(parent, viewType)
    }

    fun createLevelView(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.view_picture_level, parent, false)
        return LevelViewHolder(itemView)
    }

    fun bindLevel(holder: LevelViewHolder, position: Int) {
        val level = levels[position]
        applyLevelStyle(level.levelName, levels[position].isSelected, holder, context)
        holder.itemView.setOnClickListenerWithEffect {
            // position is the value at bind time; notifyDataSetChanged runs after the callback so
            // any selection the listener recorded is redrawn.
            listener?.onLevelSelected(position, level.levelId)
            notifyDataSetChanged()
        }
    }

    fun setLevels(levelList: List<Level>) {
        levels.clear()
        // Adds references to the given Level objects, so changes made to those objects are seen on
        // the next rebind.
        levels.addAll(levelList)
        notifyDataSetChanged()
    }

    fun setOnLevelClickListener(listener: OnLevelClickListener) {
        this.listener = listener
    }

    private fun applyLevelStyle(
        levelName: String?,
        isSelect: Boolean,
        holder: LevelViewHolder,
        context: Context,
    ) {
        // Stays empty for any name outside the eight cases below, and then no icon is set either.
        var text = ""
        when(levelName) {
            "品德智慧" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_pin_de)
                text = "品德\n智慧"
            }
            "常识科普" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_chang_shi)
                text = "常识\n科普"
            }
            "趣味成语" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_qu_wei)
                text = "趣味\n成语"
            }
            "神话传说" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_shen_hua)
                text = "神话\n传说"
            }
            "民间故事" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_min_jian)
                text = "民间\n故事"
            }
            "寓言故事" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_yu_yan)
                text = "寓言\n故事"
            }
            "经典古诗" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_jing_dian)
                text = "经典\n古诗"
            }
            "习惯养成" -> {
                holder.itemView.findViewById<ImageView>(R.id.selectImageView).setImageResource(R.drawable.picture_level_xi_guan)
                text = "习惯\n养成"
            }
        }

        // Selected tiles show only the icon; unselected tiles hide the icon and show the label
        // over the shared level background.
        if (isSelect) {
            holder.itemView.findViewById<FontTextView>(R.id.noSelectTextView).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.noSelectImageView).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.selectImageView).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.selectImageView).visibility = View.GONE
            holder.itemView.findViewById<FontTextView>(R.id.noSelectTextView).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.noSelectImageView).visibility = View.VISIBLE
            holder.itemView.findViewById<ImageView>(R.id.noSelectImageView).setImageResource(R.drawable.picture_home_level_bg)
        }
        // The label text is set in both states even though it is hidden when the tile is selected.
        holder.itemView.findViewById<FontTextView>(R.id.noSelectTextView).text = text
    }

    override fun getItemCount(): Int {
        return levels.size
    }

    inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Implemented by the hosting screen to react to a tap; the adapter calls it before redrawing.
     */
    interface OnLevelClickListener {

        /**
         * 选中的级别
         * @param position 在数组中的position ,0开始
         * @param levelId 选中级别的 id
         */
        fun onLevelSelected(position: Int, levelId: Int)
    }
}
