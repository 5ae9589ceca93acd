/*
 * Mutable Gson model that maps snake_case JSON keys to char and frame ranges, text content and a
 * pronunciation score, so fields can be changed after parsing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class BaseInfo(
    @SerializedName("char_range")
    var charRange: CharRange = CharRange(),
    @SerializedName("frame_range")
    var frameRange: FrameRange = FrameRange(),
    @SerializedName("text_content")
    var textContent: String = "",
    @SerializedName("pronunciation_score")
    var pronunciationScore: Int = 0
)
