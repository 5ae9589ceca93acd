/*
 * Response envelope carrying a LearnReport as its BaseResponse payload, plus a JSON "time" number
 * defaulting to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class LearnReportResponse(
    @SerializedName("time")
    val time: Long = 0
) : BaseResponse<LearnReport>()
