/*
 * Extends BaseResponse with an extra time value that stays 0 when absent from JSON.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

class ChangeCourseLevelResponse(
    @SerializedName("time")
    val time: Long = 0
):BaseResponse<Any>()
