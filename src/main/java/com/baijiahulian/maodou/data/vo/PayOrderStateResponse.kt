/*
 * Extends BaseResponse, typed with PayOrderState, by a time field. The generated equality compares
 * only time.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class PayOrderStateResponse(
    @SerializedName("time") val time: Long = 0L
) : BaseResponse<PayOrderState>() {
}
