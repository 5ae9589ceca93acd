package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

/**
 * description：微信凭证
 */

data class WeiXinToken(
        @field:SerializedName("accessToken")
        val accessToken: String = ""
)
