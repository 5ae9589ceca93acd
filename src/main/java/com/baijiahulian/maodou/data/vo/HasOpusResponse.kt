/*
 * Extends BaseResponse typed with HasOpus, adding a Long read from the time key.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class HasOpusResponse(@SerializedName("time") val time: Long = 0) : BaseResponse<HasOpus>()
