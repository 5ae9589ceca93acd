/*
 * BaseResponse typed with fetchTeacherVideo, adding a Long time read from key time.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class fetchTeacherVideoResponse(
    @SerializedName("time")
    val time: Long = 0L
) : BaseResponse<fetchTeacherVideo>()
