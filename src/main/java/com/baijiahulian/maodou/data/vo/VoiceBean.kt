/*
 * Pairs a toast text with a url, both empty by default, and implements Serializable so it can go
 * through Java object serialization.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VoiceBean(
    @SerializedName("toast")
    val toast: String = "",
    @SerializedName("url")
    val url: String = ""
) : Serializable
