/*
 * Holds one content item's audio, image and text under matching Gson keys, each an empty string
 * when absent.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 默认的正文结构对象
 */
data class Body(
    @SerializedName("audio") val audio: String = "",
    @SerializedName("image") val image: String = "",
    @SerializedName("text") val text: String = ""
) : Serializable {
    override fun toString(): String {
        return "Body(audio='$audio', image='$image', text='$text')"
    }
}
