/*
 * Response envelope holding only a time value, with an untyped Any? payload.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class InvitationCodeResponse(

    @SerializedName("time")
    val time: Long = 0

) : BaseResponse<Any?>()
