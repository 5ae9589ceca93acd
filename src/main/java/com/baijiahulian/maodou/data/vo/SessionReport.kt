/*
 * Session report payload holding only stoneVal, which is zero when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class SessionReport(
        @SerializedName("stoneVal") val stoneVal: Int = 0
)
