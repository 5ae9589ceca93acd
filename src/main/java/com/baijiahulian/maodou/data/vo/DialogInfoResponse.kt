/*
 * Response model that adds a time field around the DialogInfo payload carried by BaseResponse.
 */
package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class DialogInfoResponse(

    @SerializedName("time")
    val time: Long = 0

) : BaseResponse<DialogInfo>()
