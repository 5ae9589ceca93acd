/*
 * Holds a privacy agreement's title and either its link or its content text, each read by Gson and
 * defaulting to empty.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PrivacyBean(
    @SerializedName("title")
    val title: String = "",
    @SerializedName("link")
    val link: String = "",
    @SerializedName("content")
    val content: String = ""
) : Serializable //协议内容 或 链接
