/*
 * Holds an answer's audio, text and image under matching Gson keys, each empty by default; its
 * toString prints none of the field values.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QAnswerInfo(
    @SerializedName("audio") val audio: String = "",
    @SerializedName("text") val text: String = "",
    @SerializedName("image") val image: String = ""
) : Serializable {
    override fun toString(): String {
        return "QAnswerInfo()"
    }
}
