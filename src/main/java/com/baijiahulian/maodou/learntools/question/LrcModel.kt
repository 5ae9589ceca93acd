/*
 * Is the Gson root of a lyric file, where the "sents" array becomes items.
 */
package com.baijiahulian.maodou.learntools.question

import com.google.gson.annotations.SerializedName

data class LrcModel(
    @SerializedName("sents") val items: List<LrcItem> = emptyList()
)
