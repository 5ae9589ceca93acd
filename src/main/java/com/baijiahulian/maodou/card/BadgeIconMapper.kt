/*
 * Picks the drawable for one badge tier, choosing its obtained or not-obtained variant by
 * comparing a level with the tier.
 */
package com.baijiahulian.maodou.card

import com.valdenix.maodou.poetry.R

class BadgeIconMapper {
    companion object {
        fun getBadgeResource(unlockedLevel: Int, achieveVal: Int): Int {
            // A tier counts as unlocked once the level reaches it: level 3 unlocks tiers 0 to 3,
            // and a negative level unlocks none of tiers 0 to 5.
            val unlocked = unlockedLevel >= achieveVal
            // Tiers 0 to 5 each have their own pair of drawables. Any other value reuses the tier
            // 0 pair, but unlocked is still computed from that value.
            return when (achieveVal) {
                0 -> if (unlocked) R.drawable.badge_tongsheng_obtain else R.drawable.badge_tongsheng_not_obtain
                1 -> if (unlocked) R.drawable.badge_xiucai_obtain else R.drawable.badge_xiucai_not_obtain
                2 -> if (unlocked) R.drawable.badge_juren_obtain else R.drawable.badge_juren_not_obtain
                3 -> if (unlocked) R.drawable.badge_gongshi_obtain else R.drawable.badge_gongshi_not_obtain
                4 -> if (unlocked) R.drawable.badge_jinshi_obtain else R.drawable.badge_jinshi_not_obtain
                5 -> if (unlocked) R.drawable.badge_zhuangyuan_obtain else R.drawable.badge_zhuangyuan_not_obtain
                else ->  if (unlocked) R.drawable.badge_tongsheng_obtain else R.drawable.badge_tongsheng_not_obtain
            }
        }
    }
}
