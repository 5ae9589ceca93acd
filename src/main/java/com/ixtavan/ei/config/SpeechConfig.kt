/*
 * Speech-scoring parameters mapped by Gson: single-word values, a nested weight set, and two-value
 * threshold lists (40 and 70 by default) for general and poem content, plus a targetUser integer.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class SpeechConfig(
    @SerializedName("singleWord") val singleWord:  Double = 40.0,
    @SerializedName("weights") val weights: SpeechWeightConfig = SpeechWeightConfig(),
    @SerializedName("threshold") val threshold: List<Double> = listOf(40.0, 70.0),
    @SerializedName("targetUser") val targetUser: Int = 13,
    @SerializedName("poemThreshold") val poemThreshold: List<Double> = listOf(40.0, 70.0),
    @SerializedName("poemSingleWord") val poemSingleWord: Double = 60.0

)
