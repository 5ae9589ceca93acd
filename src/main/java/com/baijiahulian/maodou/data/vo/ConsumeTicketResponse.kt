/*
 * BaseResponse subtype adding a Long time field, left at 0 when the JSON lacks it.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

class ConsumeTicketResponse(
    @SerializedName("time")
    val time: Long = 0
):BaseResponse<Any>()
