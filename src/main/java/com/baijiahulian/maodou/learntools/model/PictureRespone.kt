/*
 * Types BaseResponse with PictureModelResponse as payload and adds a time string read from key
 * "time".
 */
package com.baijiahulian.maodou.learntools.model

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class PictureRespone(
        @SerializedName("time")
        val time: String = "") : BaseResponse<PictureModelResponse>()
