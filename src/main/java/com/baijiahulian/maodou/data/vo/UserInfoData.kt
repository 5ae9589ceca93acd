/*
 * Holds a user's profile as decoded by Gson, which maps each JSON key named in a SerializedName
 * annotation onto one constructor property. Every property has a default, so a key that is missing
 * from the payload leaves an empty string or a zero instead of null.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin also emits a no-argument constructor, which Gson
 * can call before it fills the fields. Key matching is case-sensitive, so gender is read only from
 * a key spelled exactly "Gender".
 */
data class UserInfoData(
    @SerializedName("avatarUrl")
    val avatarUrl: String = "",
    @SerializedName("city")
    val city: String = "",
    @SerializedName("country")
    val country: String = "",
    @SerializedName("firstLogin")
    val firstLogin: Int = 0,
    @SerializedName("Gender")
    val gender: Int = 0,
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("identity")
    val identity: Int = 0,
    @SerializedName("identityUrl")
    val identityUrl: String = "",
    @SerializedName("invitationCode")
    val invitationCode: String = "",
    @SerializedName("month")
    val month: Int = 0,
    @SerializedName("nickName")
    val nickName: String = "",
    @SerializedName("nickNameReal")
    val nickNameReal: String = "",
    @SerializedName("openId")
    val openId: String = "",
    @SerializedName("phone")
    val phone: String = "",
    @SerializedName("province")
    val province: String = "",
    @SerializedName("stoneVal")
    val stoneVal: Int = 0,
    @SerializedName("thirdSrc")
    val thirdSrc: Int = 0,
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("unionId")
    val unionId: String = "",
    @SerializedName("userId")
    val userId: Int = 0,
    @SerializedName("userLevel")
    val userLevel: Int = 0,
    @SerializedName("utoken")
    val utoken: String = "",
    @SerializedName("year")
    val year: Int = 0
) {
}
