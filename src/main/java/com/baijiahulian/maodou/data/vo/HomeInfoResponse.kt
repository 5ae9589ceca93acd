/*
 * Response envelope whose BaseResponse payload is HomeInfo, plus a server time value.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

 data  class HomeInfoResponse(
    @SerializedName("time")
    val time: Long = 0
) : BaseResponse<HomeInfo>()
