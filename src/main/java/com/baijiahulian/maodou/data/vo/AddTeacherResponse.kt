/*
 * Response with an untyped payload and a server timestamp that defaults to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

class AddTeacherResponse(
    @SerializedName("time")
    val time: Long = 0 // timestamp
) : BaseResponse<Any>()
