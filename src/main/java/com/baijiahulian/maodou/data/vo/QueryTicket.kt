/*
 * Result of a coupon query: display tips, the remaining coupon count, and a 1/0 usability flag.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class QueryTicket(
    @SerializedName("tips") val tips: String = "",
    @SerializedName("remaindReadCoupon") val remaindReadCoupon: Int = 0,//阅卷券剩余数量
    @SerializedName("canRead") val canRead: Int = 0//部分课程能否使用阅卷券(1 能，0 否)
) {
    /**
     * QueryTicket is not a data class, so this toString is hand-written and equality stays by
     * reference.
     */
    override fun toString(): String {
        return "QueryTicket(tips='$tips', remaindReadCoupon=$remaindReadCoupon, canRead=$canRead)"
    }
}
