/*
 * Binds BaseResponse to a map from string keys to CourseStatus values, and adds a time field that
 * defaults to zero.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class VerifySessionResponse(
    @SerializedName("time")
    val time: Long = 0
) : BaseResponse<HashMap<String, CourseStatus>>() {
}
