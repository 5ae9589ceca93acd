/*
 * Describes the home screen data read from JSON by Gson, with each field tied to its JSON key by
 * @SerializedName. Most on/off flags are Int values rather than Boolean, and nested beans, lists
 * and strings default to empty objects or values. Because every parameter has a default, Kotlin
 * also provides a no-argument constructor, so keys missing from the JSON keep these defaults. An
 * explicit JSON null can still reach the nullable fields.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * isShowClockButton is the only var, so it can change after parsing. guideEntrance defaults to 1,
 * while the other Int flags default to 0.
 */
data class HomeInfo(
        @SerializedName("addFriendActivation")
        val addFriendActivation :Int = 0,
        @SerializedName("isShowIntroduction")
        val isShowIntroduction :Int = 0,
        @SerializedName("isShowCustomize")
        val isShowCustomize :Int = 0,
        @SerializedName("customize")
        val customize :ArrayList<CustomizeBean>? = ArrayList(),
        @SerializedName("canBuyInfo")
        val canBuyInfo :CanBuyInfo ? = CanBuyInfo(),
        @SerializedName("curCourseId")
        val curCourseId :Int  = 0,
        @SerializedName("curCourseLevel")
        val curCourseLevel :Int = 0,
        @SerializedName("identity")
        val identity :Int = 0,
        @SerializedName("identityUrl")
        val identityUrl :String = "",
        @SerializedName("stone")
        val stone: Int = 0,
        @SerializedName("unifiedPopList")
        val unifiedPopList: List<CanBuy> = listOf(),
        @SerializedName("poemCardNewFlag")
        val poemCardNewFlag: Int = 0,
        @SerializedName("isBuy")
        val isBuy :Int = 0,
        @SerializedName("isShowClockButton")
        var isShowClockButton :Int  = 0,
        @SerializedName("rightInfo")
        val rightInfo :RightInfoBean = RightInfoBean(),
        @SerializedName("memoInfo")
        val memoInfo :MemoryInfo = MemoryInfo(),
        @SerializedName("activityContent")
        val activityContent :ActivityContent? = null,
        @SerializedName("isShowPoemSource")
        val isShowPoemSource :Boolean = false,
        @SerializedName("isShowTipPop")
        val isShowTipPop :Int = 0,
        @SerializedName("isRights")
        val isRights :Boolean = false,

        /**
         * 首页弹窗
         */
        @SerializedName("popInfo")
        val popInfo : PopInfo = PopInfo(),


        /**
         * 兑换半年课程
         */
        @SerializedName("exchangeRenewalHalfYear")
        val exchangeRenewalHalfYear: String = "",

        @SerializedName("guideEntrance")
        val guideEntrance : Int = 1
) {
    // Builds the text by hand and lists fields only up to isShowPoemSource. isShowTipPop,
    // isRights, popInfo, exchangeRenewalHalfYear and guideEntrance do not appear in it.
    override fun toString(): String {
        return "HomeInfo(addFriendActivation=$addFriendActivation, isShowIntroduction=$isShowIntroduction, isShowCustomize=$isShowCustomize, customize=$customize, canBuyInfo=$canBuyInfo, curCourseId=$curCourseId, curCourseLevel=$curCourseLevel, identity=$identity, identityUrl='$identityUrl', stone=$stone, unifiedPopList=$unifiedPopList, poemCardNewFlag=$poemCardNewFlag, isBuy=$isBuy, isShowClockButton=$isShowClockButton, rightInfo=$rightInfo, memoInfo=$memoInfo, activityContent=$activityContent, isShowPoemSource=$isShowPoemSource)"
    }
}
