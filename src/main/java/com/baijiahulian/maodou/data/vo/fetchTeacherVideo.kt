/*
 * Pairs teacherVideoUrl with a nested CanBuyMap, which falls back to CanBuyMap() when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class fetchTeacherVideo(
		@SerializedName("canBuyMap")
		val canBuyMap: CanBuyMap = CanBuyMap(),
		@SerializedName("teacherVideoUrl")
		val teacherVideoUrl: String = ""
)
