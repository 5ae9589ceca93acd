/*
 * Response envelope whose payload type is UploadOpusResult, plus a Long time field defaulting to
 * 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class UploadOpusResultResponse (@SerializedName("time") val time: Long = 0L) : BaseResponse<UploadOpusResult>()
