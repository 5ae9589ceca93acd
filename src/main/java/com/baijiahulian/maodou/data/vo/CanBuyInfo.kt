/*
 * Gson-mapped payload bundling teacher info, a purchasable list, an integer button flag, a link
 * and a mode string.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of it works only if AddTeacherInfo and CanBuy are serializable too.
 */
data class CanBuyInfo(
    @SerializedName("addTeacherInfo")
    val addTeacherInfo: AddTeacherInfo = AddTeacherInfo(),

    @SerializedName("canBuyList")
    val canBuyList: List<CanBuy> = emptyList(),

    @SerializedName("isShowBuyButton")
    val isShowBuyButton: Int = 0,

    @SerializedName("buyLink")
    val buyLink: String = "",

    @SerializedName("entranceMode")
    val entranceMode: String = ""
): Serializable
