/*
 * Popup payload mapped by Gson: weekly user info plus a finished-course count, kept as a
 * Serializable value.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PopInfo(
    @SerializedName("weekUserInfo") val weekUserInfo: WeekUserInfo? = WeekUserInfo(),
    @SerializedName("finishCourseNum") var finishCourseNum: Int = 0
) : Serializable
