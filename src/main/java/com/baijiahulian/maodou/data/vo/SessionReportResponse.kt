/*
 * Response wrapper with a SessionReport payload and its own time field, which defaults to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class SessionReportResponse(
        @SerializedName("time") val time: Long = 0L
) : BaseResponse<SessionReport>()
