/*
 * Draws a progress bar for each gap between consecutive achievement tiers, so n tiers give n-1
 * rows. setAchieves stores the tiers, the user's card count and a badge type, then refreshes all
 * rows. Each bind compares the card count with the thresholds of the tier at the row's position
 * and the tier after it, and sets the bar to 0, to a percentage or to 100. Rows use
 * BadgeAdapter.BadgeViewHolder, which adds nothing to the plain holder.
 */
package com.baijiahulian.maodou.card

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.Achieve
import com.valdenix.maodou.poetry.PoetryResources
import com.valdenix.maodou.poetry.R

class BadgeProgressAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var achieves: List<Achieve> = mutableListOf()
    private var cardCount: Int = 0
    private var badgeType: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_progress, parent, false)
        return BadgeAdapter.BadgeViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val nextIndex = position + 1
        // Guards the lookup of the next tier; a position that has no following tier leaves the bar
        // unchanged.
        if (nextIndex >= achieves.size) return
        val achieve = achieves[position] // 当前档次
        val nextAchieve = achieves[nextIndex] // 下一档次

        LoganUtils.logDebug(
            "dch",
            "onBindViewHolder: receiveCards${cardCount} ${achieve.achieveCards}" + " ${nextAchieve.achieveCards}"
        )

        when {
            // 情况1：当前卡数 <= 当前档次的收集卡数 → 进度为0
            cardCount <= achieve.achieveCards -> {
                val progress = holder.itemView.findViewById<ProgressBar>(PoetryResources.ViewIds.badgeProgress)
                progress.setProgress(0)
            }

            // 情况2：当前卡数在当前档次和下一档次之间 → 计算百分比
            cardCount <= nextAchieve.achieveCards -> {
                // Example: with tiers at 10 and 30 cards and a count of 25, the range is 20,
                // progress within it is 15, and the bar shows 15/20*100 = 75.
                val needCardsOnRange = nextAchieve.achieveCards - achieve.achieveCards
                // If two neighbouring tiers have equal thresholds, dividing would fail, so the bar
                // is left untouched instead of being set.
                if (needCardsOnRange != 0){
                    val progressCardsOnRange = cardCount - achieve.achieveCards
                    // Float division followed by truncation: 1 card out of 3 gives 33. A count
                    // exactly equal to the next threshold gives 100 here, so the else branch only
                    // handles counts above it.
                    val progress = (progressCardsOnRange.toFloat() / needCardsOnRange * 100).toInt()
                    val receiveProgress = holder.itemView.findViewById<ProgressBar>(PoetryResources.ViewIds.badgeProgress)
                    receiveProgress.setProgress(progress)
                }
            }

            // 情况3：当前卡数 > 下一档次的收集卡数 → 进度为100
            else -> {
                val progress = holder.itemView.findViewById<ProgressBar>(PoetryResources.ViewIds.badgeProgress)
                progress.setProgress(100)
            }
        }
    }

    override fun getItemCount(): Int {
        // One row per gap between neighbouring tiers; an empty list or a list with a single tier
        // gives no rows.
        return if (achieves.isNotEmpty()) achieves.size - 1 else 0
    }

    fun setAchieves(achieveList: List<Achieve>, cardCount: Int, badgeType: Int) {
        achieves = achieveList
        this.cardCount = cardCount
        this.badgeType = badgeType
        notifyDataSetChanged()
    }
}
