/*
 * Holds one user's profile and login state as a value that Gson can map from JSON and that Java
 * serialization can carry. Each constructor property is bound to a JSON key with @SerializedName.
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. Because of
 * that, a key missing from the JSON leaves the default in place instead of null or zero. The
 * properties declared with var can be changed after parsing, while those declared with val stay as
 * parsed.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The gender key is spelled "Gender" with a capital G, unlike every other key, so renaming the
 * property must keep that spelling. Most defaults are empty strings or zero, but useNewLogin
 * defaults to true and courseUnlockNum defaults to 1. An object built with no arguments therefore
 * already counts one unlocked lesson and uses the new login.
 */
data class UserInfo(
        @SerializedName("useNewLogin")
        var useNewLogin: Boolean = true,//是否使用新的登录方式

        @SerializedName("nickNameReal")
        val nickNameReal: String = "",

        @SerializedName("id")
        val id: Int = 0,

        @SerializedName("uid")
        val uid: String = "",

        @SerializedName("userId")
        val userId: String = "",

        @SerializedName("userLevel")
        var userLevel: Int = 0,

        @SerializedName("openId")
        val openId: String = "",

        @SerializedName("unionId")
        val unionId: String = "",

        @SerializedName("nickName")
        var nickName: String = "",

        @SerializedName("Gender")
        val gender: Int = 0,

        @SerializedName("thirdSrc")
        val thirdSrc: Int = 0,

        @SerializedName("avatarUrl")
        var avatarUrl: String = "",

        @SerializedName("phone")
        var phone: String = "",

        @SerializedName("year")
        val year: Int = 0,

        @SerializedName("month")
        val month: Int = 0,

        @SerializedName("city")
        val city: String = "",

        @SerializedName("province")
        val province: String = "",

        @SerializedName("country")
        val country: String = "",

        @SerializedName("stoneVal")
        val stoneVal: Int = 0,

        @SerializedName("utoken")
        val utoken: String = "",

        @SerializedName("firstLogin")
        val firstLogin: Int = 0,

        @SerializedName("identity")
        var identity: Int = 0,

        @SerializedName("userTag")
        val userTag: Int = 0,

        @SerializedName("stgy")
        val stgy: StagyBean = StagyBean(),

        // 外部登录相关字段
        @SerializedName("externId")
        var externId: String = "",

        @SerializedName("externSessionId")
        var externSessionId: String = "",

        // 登录方式
        @SerializedName("externLoginType")
        var externLoginType: Int = 0,

        //解锁课程的课时数
        @SerializedName("courseUnlockNum")
        var courseUnlockNum: Int = 1
) : Serializable {

    // Replaces the generated data-class toString and lists every property except useNewLogin.
    // Strings are wrapped in single quotes and numbers are left bare, giving text like id=5,
    // uid='a'. The stgy value is printed through StagyBean's own toString.
    override fun toString(): String {
        return "UserInfo(nickNameReal='$nickNameReal', id=$id, uid='$uid', userId='$userId', userLevel=$userLevel, " +
                "openId='$openId', unionId='$unionId', nickName='$nickName', gender=$gender, thirdSrc=$thirdSrc, " +
                "avatarUrl='$avatarUrl', phone='$phone', year=$year, month=$month, city='$city', province='$province', " +
                "country='$country', stoneVal=$stoneVal, utoken='$utoken', firstLogin=$firstLogin, identity=$identity, " +
                "userTag=$userTag, stgy=$stgy, externId='$externId', externSessionId='$externSessionId', " +
                "externLoginType=$externLoginType, courseUnlockNum=$courseUnlockNum)"
    }
}
