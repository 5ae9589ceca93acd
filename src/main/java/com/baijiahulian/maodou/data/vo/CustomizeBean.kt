/*
 * Serializable Gson model of a button entry with text, id and media URLs. imgUrl and voiceUrl are
 * var, so they can be reassigned after parsing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CustomizeBean(
    @SerializedName("buttonText")
    val buttonText: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("imgUrl") var imgUrl: String = "",
    @SerializedName("voiceUrl") var voiceUrl: String = ""
) : Serializable
