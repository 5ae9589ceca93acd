/*
 * Holds a parsed home-page course payload for Gson: the current course and level, an identity code
 * and URL, a stone count, week and week-tab lists, a voice list, a theme code, the course levels
 * and an optional marquee. The yes/no-looking fields isShowCustomize and isTrainCamp are Ints, not
 * Booleans.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, which lets Gson
 * keep these defaults when keys are missing. voiceMap reads the voiceList key, and only marquee
 * may be null.
 */
data class HomeCourse(
    @SerializedName("isShowCustomize") val isShowCustomize: Int = 0,
    @SerializedName("isTrainCamp") val isTrainCamp: Int = 0,
    @SerializedName("canBuyInfo") val canBuyInfo: CanBuyInfo = CanBuyInfo(),
    @SerializedName("curCourseId") val curCourseId: Int = 0,
    @SerializedName("curCourseLevel") val curCourseLevel: Int = 0,
    @SerializedName("identity") val identity: Int = 0,
    @SerializedName("identityUrl") val identityUrl: String = "",
    @SerializedName("stone") val stone: Int= 0,
    @SerializedName("weekListInfo") val weekListInfo: List<WeekInfo> = emptyList(),
    @SerializedName("voiceList") val voiceMap: List<VoiceBean> = emptyList(),
    @SerializedName("homePageTheme") val homePageTheme: Int = 0,
    @SerializedName("weekTabListInfo") val weekTabListInfo: List<WeekListInfo> = emptyList(),
    @SerializedName("courseLevelList") val courseLevelList: List<HomeCourseLevel> = emptyList(),
    @SerializedName("marquee") val marquee: MarqueeBean? = null
) : Serializable
