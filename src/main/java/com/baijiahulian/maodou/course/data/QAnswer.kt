/*
 * Holds one answer's text, read by Gson from the key "text" and empty when absent.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QAnswer(
    @SerializedName("text") val text: String = ""
) : Serializable {
    override fun toString(): String {
        return "QAnswer(text='$text')"
    }
}
