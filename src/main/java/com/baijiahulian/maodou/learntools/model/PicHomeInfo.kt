/*
 * Adds a Long time, read from the "time" key and 0 by default, to a BaseResponse typed with
 * PictureHomeInviteInfo.
 */
package com.baijiahulian.maodou.learntools.model

import com.ixtavan.ei.common.http.BaseResponse
import com.google.gson.annotations.SerializedName

data class PicHomeInfo(
        @SerializedName("time") val time: Long = 0
) : BaseResponse<PictureHomeInviteInfo>()
