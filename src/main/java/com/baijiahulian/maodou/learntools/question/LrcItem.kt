/*
 * One timed lyric line, whose start is in seconds because startTimer multiplies it by 1000.
 */
package com.baijiahulian.maodou.learntools.question

import com.google.gson.annotations.SerializedName

data class LrcItem(
    @SerializedName("start") val start: Double = 0.0,
    @SerializedName("end") val end: Double = 0.0,
    @SerializedName("content") val content: String = ""
)
