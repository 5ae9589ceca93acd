/*
 * Gson model holding one time value, which is zero when the field is absent.
 */
package com.baijiahulian.maodou.level.model.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class FetchUserLevelResponse(@SerializedName("time") val time: Long = 0) : BaseResponse<FetchUserLevel>()
