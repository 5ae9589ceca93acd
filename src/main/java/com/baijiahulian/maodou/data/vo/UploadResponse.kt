/*
 * Response envelope whose payload type is Upload, plus a time field defaulting to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class UploadResponse (@SerializedName("time") val time: Long = 0L) : BaseResponse<Upload>()
