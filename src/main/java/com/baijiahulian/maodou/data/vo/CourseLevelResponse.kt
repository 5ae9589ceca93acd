/*
 * Extends BaseResponse with CourseLevelResult and adds time, which stays 0 when absent.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class CourseLevelResponse(
        /**
        * 请求返回时间
        */
        @SerializedName("time")
        val time: Long = 0L
):BaseResponse<CourseLevelResult>() {

}
