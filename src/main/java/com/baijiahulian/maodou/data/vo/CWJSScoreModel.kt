/*
 * Pairs an index with a score, which Gson maps from the JSON keys index and score.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CWJSScoreModel(
        @SerializedName(value = "index") val index: Int = 0,
        @SerializedName(value = "score") val score: Int = 1 // 分数 默认1
): Serializable
