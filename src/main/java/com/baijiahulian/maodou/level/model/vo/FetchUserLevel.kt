/*
 * Gson model of the level list: a month offset that defaults to 60, and the selectable LevelItem
 * entries, which default to empty.
 */
package com.baijiahulian.maodou.level.model.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.baijiahulian.maodou.level.ui.LevelItem
import com.google.gson.annotations.SerializedName

data class FetchUserLevel(
        @SerializedName("diffMonth") val diffMonth: Int = 60,
        @SerializedName("userLevelList") val userLevelList: List<LevelItem> = listOf()
) : BaseResponse<FetchUserLevelResponse>()
