/*
 * Mutable begin/end integer pair mapped by Gson; both start at 0.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class CharRange(
    @SerializedName("begin")
    var begin: Int = 0,
    @SerializedName("end")
    var end: Int = 0
)
