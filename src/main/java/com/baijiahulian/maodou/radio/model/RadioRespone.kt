/*
 * Response envelope for the radio endpoint, adding a time field to a BaseResponse carrying
 * RadioInfo.
 */
package com.baijiahulian.maodou.radio.model

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class RadioRespone(
    @SerializedName("time")
    val time: Long = 0
) : BaseResponse<RadioInfo>()
