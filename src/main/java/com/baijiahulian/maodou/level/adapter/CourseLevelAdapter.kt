/*
 * Shows a list of CourseLevel entries in a RecyclerView, drawing each as a card whose background,
 * name color, text sizes and margins depend on the item's selected flag. updateLevels replaces the
 * whole list and redraws it. onCreateViewHolder and onBindViewHolder hand off to
 * createItemViewHolder and bindViewHolder. Tapping a card's background image first reports the
 * item to the registered OnItemClickListener, then marks the tapped index as the only selected one
 * and redraws every row. The levels list is the shared state: the selected flags written by the
 * click handler are what bindViewHolder reads on the next pass.
 */
package com.baijiahulian.maodou.level.adapter

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.isValidClick
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.CourseLevel
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * The context is used when binding, for color lookups and dp-to-pixel conversion.
 */
class CourseLevelAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    /**
     * Backing list for every binding; click handling changes the selected flags of its elements in
     * place.
     */
    private val levels = mutableListOf<CourseLevel>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createItemViewHolder is the only factory, so every holder is a
        // CourseLevelViewHolder.
        bindViewHolder(holder as CourseLevelViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    /**
     * Null until setOnItemClickListener is called; clicks before that still change the selection
     * but report to no one.
     */
    private var listener: OnItemClickListener? = null

    inner class CourseLevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface OnItemClickListener {
        fun onItemClick(data: CourseLevel, position: Int, itemView: View)
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * don't reach it. The CourseLevel objects are shared, though, and their selected flags are
     * kept as given.
     */
    fun updateLevels(items: List<CourseLevel>) {
        levels.clear()
        levels.addAll(items)
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): CourseLevelViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.poem_item_course_level_layout, parent, false)
        return CourseLevelViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return levels.size
    }

    /**
     * Binds one row. Rows are recycled, so each branch below sets every image, color, size and
     * margin it touches, and no styling from a previous item carries over.
     */
    fun bindViewHolder(holder: CourseLevelViewHolder, position: Int) {
        LoganUtils.logDebug("CourseLevelAdapter", "onBindViewHolder")
        // A position past the end of the list leaves the row untouched.
        if (position >= levels.size) {
            return
        }

        // The click area is the background image, not the whole row. The listener is replaced on
        // every bind and uses the position captured at that bind.
        holder.itemView.findViewById<ImageView>(R.id.levelBgImg).setOnClickListener {
            if (!isValidClick(it)) return@setOnClickListener

            // The listener runs before the selection loop, so inside onItemClick
            // levels[position].selected still holds its old value.
            listener?.onItemClick(
                levels[position],
                position,
                holder.itemView
            )

            // Example with three levels and a tap on position 1: the flags become false, true,
            // false, so only the tapped card is drawn in the selected style after the redraw.
            val adapterLevels = mutableListOf<CourseLevel>()

            (0 until levels.size).forEach { index ->
                levels[index].selected = index == position

                LoganUtils.logDebug(
                    "CourseLevelAdapter",
                    "click position : $position  $levels"
                )

                adapterLevels.add(levels[index])

            }

            levels.clear()

            levels.addAll(adapterLevels)

            // A full redraw rebinds both the newly selected card and the previously selected one,
            // so both switch style.
            notifyDataSetChanged()

        }

        //头部要显示的课程级别
        holder.itemView.findViewById<FontTextView>(R.id.levelName)
            .text = levels[position].courseLevelName

        //头部要显示的课程级别描述
        if (levels[position].titile.isNotEmpty()) {
            // Only the first titile entry is shown. When titile is empty, the text is cleared
            // below.
            holder.itemView.findViewById<FontTextView>(R.id.levelSimple)
                .text = levels[position].titile[0]
        } else {
            holder.itemView.findViewById<FontTextView>(R.id.levelSimple).text = ""
        }

        //头部要显示的课程级别描述
        holder.itemView.findViewById<FontTextView>(R.id.levelComplex)
            .text = levels[position].description

        // Selected style: selected background, color_f02924 for the name, larger text, and top
        // margins that push the three texts lower in the card.
        if (levels[position].selected) {

            holder.itemView.findViewById<ImageView>(R.id.levelBgImg)
                .setImageResource(R.drawable.read_course_level_select_bg)

            holder.itemView.findViewById<FontTextView>(R.id.levelName)
                .run {
                    setTextColor(ContextCompat.getColor(context, R.color.color_f02924))
                }

            holder.itemView.findViewById<ImageView>(R.id.levelBgImg)
                .layoutParams.let {
                    // The cast requires the image to sit directly in a ConstraintLayout; any other
                    // parent would throw ClassCastException here.
                    it as ConstraintLayout.LayoutParams
                    // Margins are given in dp and converted to pixels with AutoSizeUtils before
                    // being set.
                    it.bottomMargin = AutoSizeUtils.dp2px(context, 65f)
                    it.leftMargin = AutoSizeUtils.dp2px(context, 12f)
                    it.rightMargin = AutoSizeUtils.dp2px(context, 10f)
                    // Assigning layoutParams back makes the view request a new layout, so the
                    // changed margins take effect.
                    holder.itemView.findViewById<ImageView>(R.id.levelBgImg).layoutParams = it
                }

            holder.itemView.findViewById<FontTextView>(R.id.levelName)
                .layoutParams.let {
                    it as ConstraintLayout.LayoutParams
                    it.topMargin = AutoSizeUtils.dp2px(context, 80f)
                    it.leftMargin = AutoSizeUtils.dp2px(context, 25f)
                    holder.itemView.findViewById<FontTextView>(R.id.levelName).layoutParams = it
                }

            holder.itemView.findViewById<FontTextView>(R.id.levelName).setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                21f
            )

            holder.itemView.findViewById<FontTextView>(R.id.levelSimple)
                .layoutParams.let {
                    it as ConstraintLayout.LayoutParams
                    it.topMargin = AutoSizeUtils.dp2px(context, 145f)
                    holder.itemView.findViewById<FontTextView>(R.id.levelSimple).layoutParams = it
                }

            holder.itemView.findViewById<FontTextView>(R.id.levelSimple)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    15f
                )

            holder.itemView.findViewById<FontTextView>(R.id.levelComplex)
                .layoutParams.let {
                    it as ConstraintLayout.LayoutParams
                    it.topMargin = AutoSizeUtils.dp2px(context, 188f)
                    holder.itemView.findViewById<FontTextView>(R.id.levelComplex).layoutParams = it
                }

            // The early return keeps the unselected styling below from overwriting what was just
            // set.
            return

        }

        // Unselected style: each property changed by the selected branch is reset here, with a
        // bottom margin of 0 and equal 20 dp side margins.
        holder.itemView.findViewById<ImageView>(R.id.levelBgImg)
            .setImageResource(R.drawable.read_course_level_no_select_bg)

        holder.itemView.findViewById<FontTextView>(R.id.levelName).run {
            setTextColor(ContextCompat.getColor(context, R.color.color_13898C))
        }

        holder.itemView.findViewById<ImageView>(R.id.levelBgImg)
            .layoutParams.let {
                it as ConstraintLayout.LayoutParams
                it.bottomMargin = AutoSizeUtils.dp2px(context, 0f)
                it.leftMargin = AutoSizeUtils.dp2px(context, 20f)
                it.rightMargin = AutoSizeUtils.dp2px(context, 20f)
                holder.itemView.findViewById<ImageView>(R.id.levelBgImg).layoutParams = it
            }

        // The name is 19 sp here, against 21 sp when selected; the summary below is 14 sp against
        // 15 sp.
        holder.itemView.findViewById<FontTextView>(R.id.levelName)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                19f
            )

        // Top offsets here are 12, 70 and 110 dp for name, summary and description, against 80,
        // 145 and 188 dp in the selected branch.
        holder.itemView.findViewById<FontTextView>(R.id.levelName)
            .layoutParams.let {
                it as ConstraintLayout.LayoutParams
                it.topMargin = AutoSizeUtils.dp2px(context, 12f)
                it.leftMargin = AutoSizeUtils.dp2px(context, 15f)
                holder.itemView.findViewById<FontTextView>(R.id.levelName).layoutParams = it
            }

        holder.itemView.findViewById<FontTextView>(R.id.levelSimple)
            .layoutParams.let {
                it as ConstraintLayout.LayoutParams
                it.topMargin = AutoSizeUtils.dp2px(context, 70f)
                holder.itemView.findViewById<FontTextView>(R.id.levelSimple).layoutParams = it
            }

        holder.itemView.findViewById<FontTextView>(R.id.levelSimple)
            .setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                14f
            )

        holder.itemView.findViewById<FontTextView>(R.id.levelComplex)
            .layoutParams.let {
                it as ConstraintLayout.LayoutParams
                it.topMargin = AutoSizeUtils.dp2px(context, 110f)
                holder.itemView.findViewById<FontTextView>(R.id.levelComplex).layoutParams = it
            }


    }
}
