/*
 * Holds four values that Gson reads from JSON. Each key is pinned by SerializedName, so the Kotlin
 * property names can change without breaking parsing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class MemoryInfo(
    @SerializedName("box_open") var box_open: Int = 0,
    @SerializedName("is_show") val is_show: Int = 0,
    @SerializedName("toast") var toast: String = "",
    @SerializedName("toast_voice") var toast_voice: String = ""
) : Serializable {
    /**
     * Unlike the generated data-class form, this wraps the two string fields in single quotes.
     */
    override fun toString(): String {
        return "MemoryInfo(box_open=$box_open, is_show=$is_show, toast='$toast', toast_voice='$toast_voice')"
    }
}
