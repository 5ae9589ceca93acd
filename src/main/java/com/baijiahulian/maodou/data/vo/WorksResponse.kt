/*
 * BaseResponse typed with Works, adding a Long time that defaults to 0.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class WorksResponse(
    @SerializedName("time")
    val time: Long = 0L
) : BaseResponse<Works>()
