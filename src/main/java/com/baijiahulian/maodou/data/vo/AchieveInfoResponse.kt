/*
 * Response envelope whose payload is AchieveInfoData, plus a server time that stays 0 when
 * missing.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class AchieveInfoResponse(
    @SerializedName("time")
    val time: Long = 0L // 当前时间
) : BaseResponse<AchieveInfoData>()
