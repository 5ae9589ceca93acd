/*
 * Gson model of achievement data; every field has a default, so missing JSON keys leave an empty
 * AchieveInfo, an empty card list and poem ID 0.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

data class AchieveInfoData(
    @SerializedName("achieveInfo")
    val achieveInfo: AchieveInfo = AchieveInfo(),
    @SerializedName("cardList")
    val cardList: List<Card> = listOf(),
    @SerializedName("curPoemId")
    val curPoemId: Int = 0 // 当前诗词ID
)
