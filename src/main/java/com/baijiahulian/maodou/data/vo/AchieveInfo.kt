/*
 * Describes an achievement level with its current progress, the cards received and the cards for
 * the next level, each JSON field defaulting to zero or empty.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class AchieveInfo(
  @SerializedName("achieveLevel") val achieveLevel: Int = 0,
  @SerializedName("achieveName") val achieveName: String = "",
  @SerializedName("achieveUrl") val achieveUrl: String = "",
  @SerializedName("currentAchieveProcess") val currentAchieveProcess: Int = 0,
  @SerializedName("nextAchieveCards") val nextAchieveCards: Int = 0,
  @SerializedName("receiveCards") val receiveCards: Int = 0
)
