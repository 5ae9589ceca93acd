/*
 * Lists LevelItem entries in a RecyclerView, each row showing a Glide-loaded image, a name,
 * content text and a selection marker. setItems fills the list without redrawing, and
 * onCreateViewHolder and onBindViewHolder hand off to createItemViewHolder and bindViewHolder. A
 * tap on a row reports it to the OnItemClickListener, makes it the only selected item and redraws
 * all rows. Binding animates selected rows to full size and others to 86 percent. Each holder owns
 * one ItemImageTarget, through which Glide writes the loaded bitmap into that row's levelBgImg.
 */
package com.baijiahulian.maodou.level.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.level.ui.LevelItem
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valdenix.maodou.poetry.R

class LevelAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object

    private val items = mutableListOf<LevelItem>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as LevelViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    private var listener: OnItemClickListener? = null

    /**
     * One target per holder, reused across binds. Glide clears the earlier request on a target
     * when into is called with it again, so a recycled row ends up showing only its latest image.
     */
    inner class LevelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageTarget = ItemImageTarget(this)
    }

    interface OnItemClickListener {
        fun onItemClick(data: LevelItem, position: Int, itemView: View)
    }

    /**
     * Replaces the contents without calling notifyDataSetChanged, so the caller must trigger a
     * refresh for the change to show.
     */
    fun setItems(newItems: MutableList<LevelItem>) {
        items.clear()
        items.addAll(newItems)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): LevelViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_level_layout, parent, false)
        return LevelViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun bindViewHolder(holder: LevelViewHolder, position: Int) {
        LoganUtils.logDebug("LevelAdapter", "onBindViewHolder")
        if (position >= items.size) {
            return
        }

        // The whole row is the click area. The listener sees the old selected flags, because
        // selection changes only after it returns.
        holder.itemView.setOnClickListener {
            listener?.onItemClick(
                items[position],
                position,
                holder.itemView
            )

            // Example with four items and a tap on position 2: the flags become false, false,
            // true, false before the redraw.
            val adapterItems = mutableListOf<LevelItem>()

            (0 until items.size).forEach { index ->
                items[index].selected = index == position

                LoganUtils.logDebug(
                    "LevelAdapter",
                    "click position : $position  $items"
                )

                adapterItems.add(items[index])

            }

            items.clear()

            items.addAll(adapterItems)

            notifyDataSetChanged()

        }

        // The image reaches levelBgImg through the holder's target rather than being loaded into a
        // view directly.
        Glide.with(context)
            .asBitmap()
            .load(items[position].levelIcon)
            .into(holder.imageTarget)

        //头部要显示的课程级别
        holder.itemView.findViewById<FontTextView>(R.id.levelName).run {
            text = this@LevelAdapter.items[position].levelName
        }

        //头部要显示的课程级别描述
        holder.itemView.findViewById<FontTextView>(R.id.levelContent).run {
            text = this@LevelAdapter.items[position].levelContent
        }

        // GONE takes the marker out of the layout rather than only hiding it.
        holder.itemView.findViewById<ImageView>(R.id.levelSelectIcon).run {
            visibility = if (this@LevelAdapter.items[position].selected) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // Scale animates over 150 ms from the row's current scale. A recycled row therefore grows
        // or shrinks to 1.0 when selected and to 0.86 otherwise.
        if (this@LevelAdapter.items[position].selected) {
            holder.itemView.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(150)
                .start()
        } else {
            holder.itemView.animate()
                .scaleX(0.86f)
                .scaleY(0.86f)
                .setDuration(150)
                .start()
        }
    }

    /**
     * A nested class, not an inner one, so it gets the holder through its constructor. Every
     * bitmap Glide delivers is passed on to showBitmap.
     */
    class ItemImageTarget(
        private val holder: LevelViewHolder
    ) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            showBitmap(resource, transition)
        }

        /**
         * The transition is ignored and the bitmap is set at once.
         */
        fun showBitmap(resource: Bitmap, transition: Transition<in Bitmap>?) {
            holder.itemView.findViewById<ImageView>(R.id.levelBgImg).setImageBitmap(resource)

        }
    }
}
