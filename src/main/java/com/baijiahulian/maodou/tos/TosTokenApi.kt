/*
 * Declares a Retrofit GET that fetches temporary credentials as a TOSToken.
 */
package com.baijiahulian.maodou.tos

import retrofit2.http.GET

/**
 * 获取 TOS 凭据的接口声明。
 */
interface TosTokenApi {
    @GET("/api/feihua/v2/volc/tos/token")
    suspend fun fetchToken(): TOSToken
}
