/*
 * Serializable Gson model of one achievement entry with id, name, value, card count and URL, each
 * defaulting to zero or empty when its key is missing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ExpandInfo(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("achieveName")
    val achieveName: String = "",
    @SerializedName("achieveVal")
    val achieveVal: Int = 0,
    @SerializedName("achieveCards")
    val achieveCards: Int = 0,
    @SerializedName("achieveUrl")
    val achieveUrl: String = ""
) : Serializable
