/*
 * Gson-mapped session outcome: a star value and poem cards, each defaulting when the JSON omits
 * its key.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class SessionResult(@SerializedName("starVal") val starVal: Int = 0,
                         @SerializedName("poemCardInfo_xx") val poemCardInfo:List<PoemCard> = emptyList()
)
