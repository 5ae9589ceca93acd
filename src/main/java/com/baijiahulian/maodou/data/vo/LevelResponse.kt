/*
 * Response envelope whose BaseResponse payload is typed Any, plus a JSON "time" number defaulting
 * to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class LevelResponse(
    @SerializedName("time")
    val time: Long = 0
) : BaseResponse<Any>()
