/*
 * Gson-mapped fetchTeacherCanBuy list plus an integer button flag, each defaulting when the JSON
 * omits it.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class CanBuyMap(
    @SerializedName("canBuyList")
    val canBuyList: List<fetchTeacherCanBuy> = emptyList(),

    @SerializedName("isShowBuyButton")
    val isShowBuyButton: Int = 0
)
