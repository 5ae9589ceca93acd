/*
 * Retrofit endpoints for startup configuration: two GETs send a deviceinfo query string and decode
 * an AuditConfigResponse, and one form-encoded POST fetches a ConfigResponse.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.config.ConfigResponse
import com.baijiahulian.maodou.data.vo.AuditConfigResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AuditApi {

    @GET("/api/feihua/v1/iphone/check")
    fun getAuditConfig(
        @Query("deviceinfo") deviceinfo: String
    ): Observable<AuditConfigResponse>


    /**
     * appVerint is an Int that Retrofit writes into the form body as decimal text, next to the
     * appId and uid strings.
     */
    @POST("/api/feihua/v1/pub/config")
    @FormUrlEncoded
    fun postPubConfig(@Field("appId") appId: String,
                      @Field("appVerint") appVerint: Int,
                      @Field("uid") uid: String): Observable<ConfigResponse>


    @GET("/api/feihua//v1/android/launch")
    fun getLaunchAudit(
        @Query("deviceinfo") deviceinfo: String
    ): Observable<AuditConfigResponse>

}
