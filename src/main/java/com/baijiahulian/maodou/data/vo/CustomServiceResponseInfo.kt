/*
 * Gson model of teacher contact details and introduction lines. As a plain class rather than a
 * data class, it compares by identity.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class CustomServiceResponseInfo(
    @SerializedName("teacherQrCode")
    val teacherQrCode: String = "",
    @SerializedName("teacherWechat")
    val teacherWechat: String = "",
    @SerializedName("introductionInfo")
    val introductionInfo: List<String> = mutableListOf()
) {
    /**
     * Spells out all three fields, because a non-data class gets no generated toString.
     */
    override fun toString(): String {
        return "CustomServiceResponseInfo(teacherQrCode='$teacherQrCode', teacherWechat='$teacherWechat', introductionInfo=$introductionInfo)"
    }
}
