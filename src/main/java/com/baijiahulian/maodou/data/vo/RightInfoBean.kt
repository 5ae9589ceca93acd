/*
 * Membership info from JSON. isVip starts at -1 unless the JSON gives 1 or 0, and it stays mutable
 * after parsing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RightInfoBean (
    @SerializedName("isVip") var isVip:Int = -1,//1 是vip。0不是vip
    @SerializedName("content") val content: String = "",
    @SerializedName("button") val button: String = "",
    @SerializedName("vipName") val vipName: String = ""
): Serializable
