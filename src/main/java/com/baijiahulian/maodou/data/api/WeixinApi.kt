/*
 * Calls the public WeChat OAuth service instead of the app's own server: one request exchanges an
 * authorization code for a WXTokenModel, and the other fetches WXUserInfo.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.user.WXTokenModel
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Both annotations hold absolute URLs, so Retrofit ignores the configured base URL for these
 * calls.
 */
interface WeixinApi {

    @POST("https://api.weixin.qq.com/sns/oauth2/access_token")
    fun getWxAccessToken(@Query("appid") appID: String,
                         @Query("secret") appSecret: String,
                         @Query("code") authCode: String,
                         @Query("grant_type") grantType: String):
            Observable<WXTokenModel>


    @GET("https://api.weixin.qq.com/sns/userinfo")
    fun getWxUserInfo(@Query("access_token") access_token: String,
                      @Query("openid") openid: String): Observable<WXUserInfo>

}
