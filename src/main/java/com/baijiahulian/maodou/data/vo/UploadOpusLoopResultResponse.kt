/*
 * Response envelope whose payload type is UploadOpusLoopResult, plus a time field defaulting to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class UploadOpusLoopResultResponse (@SerializedName("time") val time: Long = 0L) : BaseResponse<UploadOpusLoopResult>()
