/*
 * Pairs a name with starVal, which is kept as the string that was parsed.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class Phase(
    @SerializedName("name") val name: String = "",
    @SerializedName("starVal") val starVal: String = ""
)
