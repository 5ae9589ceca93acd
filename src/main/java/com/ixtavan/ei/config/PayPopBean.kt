/*
 * Carries the image and audio for a purchase-page popup, read by Gson from imageUrl and audio with
 * empty defaults. toString lists both fields.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PayPopBean(
    /**
     * 弹窗图片
     * */
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    /**
     * 弹窗音频
     * */
    @SerializedName("audio")
    val audio: String = ""
) : Serializable {
    override fun toString(): String {
        return "PayPopBean(imageUrl='$imageUrl', audio='$audio')"
    }
}
