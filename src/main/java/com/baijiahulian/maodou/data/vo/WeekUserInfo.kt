/*
 * Says whether the user is a week user, with the start, current and overdue times kept as the raw
 * strings from the JSON, each empty when its key is absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WeekUserInfo(
        @field:SerializedName("isWeekUser")
        val isWeekUser: Boolean = false,

        @field:SerializedName("startTime")
        val startTime: String = "",

        @field:SerializedName("nowTime")
        val nowTime: String = "",

        @field:SerializedName("overdueTime")
        val overdueTime: String = ""

) : Serializable
