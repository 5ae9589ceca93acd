/*
 * Binds BaseResponse to a UserInfoData payload and adds a time field that defaults to zero.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class UserInfoResponse(
    @SerializedName("time")
    val time: Long = 0
) : BaseResponse<UserInfoData>() {
}
