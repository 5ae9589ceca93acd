/*
 * Declares a Retrofit GET call that sends uid, clientId and appType as query parameters and emits
 * the server's BaseResponse wrapping an AthenaTokenBean as an RxJava Observable.
 */
package com.baijiahulian.maodou.common_athena.api

import com.ixtavan.ei.common.http.BaseResponse
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface TokenApi {
    /**
     * 获取指定帐号（uid）的 token
     */
    @GET("/api/feihua/v1/user/customer/getAccessToken")
    fun fetchAccessToken(@Query("uid") uid: String, @Query("clientId") clientId: Int,
                         @Query("appType") appType: Int): Observable<BaseResponse<AthenaTokenBean>>
}
