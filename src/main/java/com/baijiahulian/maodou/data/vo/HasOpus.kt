/*
 * Maps JSON keys hasOpus, opusUrl and starVal onto a Serializable data class.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only hasOpus is mutable after parsing.
 */
data class HasOpus(
    @SerializedName("hasOpus") var hasOpus: Boolean = false,
    @SerializedName("opusUrl") val opusUrl: String = "",
    @SerializedName("starVal") val starVal: Int = 0
) : Serializable
