/*
 * Response for an achievement report; the payload is untyped Any, so only the time field is typed.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

class AchievementReportResponse(
    @SerializedName("time")
    val time: Long = 0 // timestamp
) : BaseResponse<Any>()
