/*
 * One answer option read from JSON, pairing a nested Body with its option index string.
 */
package com.baijiahulian.maodou.course.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class QSelection(
        @SerializedName("body") val body: Body = Body(),
        @SerializedName("optionIndex") val optionIndex: String = ""
): Serializable {
    /**
     * Prints the nested body through its own toString.
     */
    override fun toString(): String {
        return "QSelection(body=$body, optionIndex='$optionIndex')"
    }
}
