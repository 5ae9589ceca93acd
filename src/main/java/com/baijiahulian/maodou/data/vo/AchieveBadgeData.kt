/*
 * Groups an achievement level, name, image URL and received card count with its list of Achieve
 * entries, each field having an empty or zero default.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class AchieveBadgeData(
  @SerializedName("achieveLevel") val achieveLevel: Int = 0,
  @SerializedName("achieveList") val achieveList: List<Achieve> = listOf(),
  @SerializedName("achieveName") val achieveName: String = "",
  @SerializedName("achieveUrl") val achieveUrl: String = "",
  @SerializedName("receiveCards") val receiveCards: Int = 0
)
