/*
 * Extends BaseResponse typed with HomeCourse, adding a Long read from the time key.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class HomeCourseResponse(@SerializedName("time") val time: Long = 0) : BaseResponse<HomeCourse>()
