/*
 * Wraps the popup list. The JSON key popList is read into unifiedPopList, which is empty when the
 * key is absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class DialogInfo(
    @SerializedName("popList")
    val unifiedPopList: List<CanBuy> = mutableListOf()
)
