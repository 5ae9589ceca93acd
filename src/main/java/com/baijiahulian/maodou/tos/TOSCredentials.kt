package com.baijiahulian.maodou.tos

/**
 * TOS 签名所用的凭据（accessKey / secretKey / sessionToken）。
 */
data class TOSCredentials(
    val accessKey: String,
    val secretKey: String,
    val sessionToken: String
)
