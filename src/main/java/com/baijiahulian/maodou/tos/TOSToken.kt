package com.baijiahulian.maodou.tos

import com.google.gson.annotations.SerializedName

/**
 * 凭据响应 JSON 的内存表示。
 * 序列化字段名与接口保持一致。
 */
data class TOSToken(
    @SerializedName("StatusCode")
    val statusCode: String = "",
    @SerializedName("AccessKeyId")
    val accessKeyId: String = "",
    @SerializedName("AccessKeySecret")
    val accessKeySecret: String = "",
    @SerializedName("SecurityToken")
    val securityToken: String = ""
)
