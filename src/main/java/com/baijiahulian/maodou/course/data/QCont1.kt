/*
 * Song-style question content read from JSON: an accompaniment sound, lyrics, and two video
 * strings. Each field defaults to empty when the object is built without that value.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QCont1(
        @SerializedName("accompanySound") val accompanySound: String = "",
        @SerializedName("finalOpusVideo") val finalOpusVideo: String = "",
        @SerializedName("lyrics") val lyrics: String = "",
        @SerializedName("opusVideo") val opusVideo: String = ""
): Serializable {
    /**
     * Quotes every string so empty values still show as '' in logs.
     */
    override fun toString(): String {
        return "QCont1(accompanySound='$accompanySound', finalOpusVideo='$finalOpusVideo', lyrics='$lyrics', opusVideo='$opusVideo')"
    }
}
