/*
 * List of purchase offers plus a 1/0 flag for showing the buy button. The list is empty by
 * default.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class ReportCanBuyInfo(
    @SerializedName("canBuyList") val canBuyList: List<ReportCanBuy> = listOf(),
    @SerializedName("isShowBuyButton") val isShowBuyButton: Int = 0  // 1显示 0不显示
)
