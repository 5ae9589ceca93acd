/*
 * Immutable JSON model for one question body item, holding audio, text and image strings that
 * default to empty.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QBody(
        @SerializedName("audio") val audio: String = "",
        @SerializedName("text") val text: String = "",
        @SerializedName("image") val image: String = ""

): Serializable {
    /**
     * Wraps each string value in single quotes for log output.
     */
    override fun toString(): String {
        return "QBody(audio='$audio', text='$text', image='$image')"
    }
}
