/*
 * One purchase offer on a report: button text, image, link, voice clip URL and id. Each defaults
 * to empty or zero.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class ReportCanBuy(
    @SerializedName("buttonText") val buttonText: String = "",
    @SerializedName("buyImgUrl") val buyImgUrl: String = "",
    @SerializedName("buyLink") val buyLink: String = "",
    @SerializedName("buyVoiceUrl") val buyVoiceUrl: String = "",
    @SerializedName("id") val id: Int = 0
)
