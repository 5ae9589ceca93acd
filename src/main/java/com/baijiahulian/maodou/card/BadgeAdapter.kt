/*
 * Shows a list of Achieve items as badge images in a RecyclerView. setAchieves stores the list and
 * a badge level, then refreshes every row. Each bind passes that level and the item's achieveVal
 * to BadgeIconMapper, which picks an obtained or not-obtained drawable, and Glide loads it into
 * the row's image view. The context is captured when holders are created and is then used during
 * binding.
 */
package com.baijiahulian.maodou.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.data.vo.Achieve
import com.baijiahulian.maodou.ui.callback.OnItemClickListener
import com.bumptech.glide.Glide
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class BadgeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var achieves: List<Achieve> = mutableListOf()
    /**
     * Internal so that BadgeItemClickLambda can read it when a click arrives.
     */
    internal var listener: OnItemClickListener? = null
    private var context: Context? = null
    private var badgeType = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Saved for onBindViewHolder; while it is still null, binding skips the image.
        context = parent.context
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_badge, parent, false)
        return BadgeViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val achieve = achieves[position]
        context?.let { ctx ->
            val badgeResource = BadgeIconMapper.getBadgeResource(badgeType, achieve.achieveVal)
            // -1 is taken to mean no badge; the image view then keeps whatever it showed before,
            // including the content of a reused holder.
            if (badgeResource != -1) {
                val load = Glide.with(ctx).load(ctx.getDrawable(badgeResource))
                load.into(holder.itemView.findViewById<ImageView>(PoetryResources.ViewIds.badgeImageItem))
            }
        }

    }

    override fun getItemCount(): Int {
        return achieves.size
    }

    class BadgeViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * badgeType is the level that each achieveVal is compared against. For example, with badgeType
     * 2, values 0 to 2 show obtained and values 3 to 5 show not obtained. notifyDataSetChanged
     * rebinds all rows.
     */
    fun setAchieves(achieveList: List<Achieve>, badgeType: Int) {
        achieves = achieveList
        this.badgeType = badgeType
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

}
