/*
 * A mutable status, which has no default, plus poem cards read from the JSON key poemCard.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class UploadOpusLoopResult(@SerializedName("status") var status: Int ,
                                @SerializedName("poemCard") val poemCardInfo: List<PoemCard> = emptyList()
)
