/*
 * Wraps AchieveBadgeData in BaseResponse and adds a time field that defaults to zero.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class AchieveBadgeResponse(
        @SerializedName("time") val time: Long = 0
) : BaseResponse<AchieveBadgeData>()
