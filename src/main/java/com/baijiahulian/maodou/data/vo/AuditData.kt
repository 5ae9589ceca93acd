/*
 * Gson model of audit settings; the integer flags default to 0 and phone to empty when missing.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class AuditData(
    @SerializedName("switchFlag")
    val switchFlag: Int = 0,
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("commonUser")
    val commonUser: Int = 0
)
