/*
 * Gson-mapped coupon record: amount, description, name, type, an integer hasCoupon flag and id.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin emits a no-arg constructor and missing JSON keys keep those
 * defaults.
 */
data class CouponInfo(
    @SerializedName("couponAmount")
    val couponAmount: Int = 0,
    @SerializedName("couponDes")
    val couponDes: String = "",
    @SerializedName("couponName")
    val couponName: String = "",
    @SerializedName("couponType")
    val couponType: Int = 0,
    @SerializedName("hasCoupon")
    val hasCoupon: Int = 0,
    @SerializedName("id")
    val id: Int = 0
)
