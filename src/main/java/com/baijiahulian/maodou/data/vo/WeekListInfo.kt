/*
 * Bundles one tab's weeks with the tab's type, name and current course id, as parsed from JSON.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class WeekListInfo(
        @SerializedName("weekListInfo")
        val weekListInfo: List<WeekInfo> = listOf(),
        @SerializedName("tabType")
        val tabType: Int = 1,
        @SerializedName("tabName")
        val tabNmae: String = "",
        @SerializedName("curCourseId")
        val curCourseId: Int = 0
) : Serializable
