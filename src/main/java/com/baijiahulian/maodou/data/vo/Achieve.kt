/*
 * Holds one achievement as Gson maps it from JSON, with zero or empty defaults for every field.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class Achieve(
  @SerializedName("achieveCards") val achieveCards: Int = 0,
  @SerializedName("achieveName") val achieveName: String = "",
  @SerializedName("achieveUrl") val achieveUrl: String = "",
  @SerializedName("achieveVal") val achieveVal: Int = 0,
  @SerializedName("id") val id: Int = 0
)
