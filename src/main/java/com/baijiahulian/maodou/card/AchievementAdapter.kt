/*
 * Shows each Achieve as obtained or not by comparing its achieveVal with one shared unlocked
 * level, and prints its achieveCards count. updateData swaps the list and the level together and
 * rebinds every row. The Context used for text colours is taken from the parent in
 * onCreateViewHolder, so binding depends on a holder having been created first.
 */
package com.baijiahulian.maodou.card

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.data.vo.Achieve
import com.baijiahulian.maodou.ui.widgets.FontTextView
import com.valdenix.maodou.poetry.R

@Suppress("DEPRECATION")
class AchievementAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced wholesale by updateData; starts empty, so getItemCount is 0 until the first update.
     */
    private var achieves: List<Achieve> = mutableListOf<Achieve>()
    private var unlockedLevel = 0
    /**
     * Stays null until the first onCreateViewHolder; while null, onBindViewHolder changes the icon
     * but leaves the text colour unchanged.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_achievement, parent, false)
        return AchievementViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val achieve = achieves[position]
        // The check is inclusive: with unlockedLevel 3, achieveVal 3 is obtained and achieveVal 4
        // is not.
        if (achieve.achieveVal <= unlockedLevel) {
            holder.itemView.findViewById<ImageView>(R.id.achievementIcon).setImageResource(R.drawable.achievement_icon_obtain)
            context?.apply {
                holder.itemView.findViewById<FontTextView>(R.id.achievementNumber).setTextColor(getColor(R.color.color_FFBD00))
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.achievementIcon).setImageResource(R.drawable.achievement_icon_not_obtain)
            context?.apply {
                holder.itemView.findViewById<FontTextView>(R.id.achievementNumber).setTextColor(getColor(R.color.color_FFFFFF))
            }
        }
        // Always shows achieveCards, whichever branch ran, not the achieveVal threshold.
        holder.itemView.findViewById<FontTextView>(R.id.achievementNumber).text = achieve.achieveCards.toString()
    }

    override fun getItemCount() = achieves.size

    class AchievementViewHolder(v: View) : RecyclerView.ViewHolder(v)

    fun updateData(achieveList: List<Achieve>, unlockedLevel: Int) {
        this.achieves = achieveList
        this.unlockedLevel = unlockedLevel
        /**
         * A full rebind is used because both the list and the unlocked level may change at once.
         */
        notifyDataSetChanged()
    }
}
