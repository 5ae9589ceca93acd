/*
 * One GET that sends a video id as the aliVideoId query parameter and decodes a VodResponse.
 */
package com.baijiahulian.maodou.data.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface VodApi {

    @GET("/api/feihua/v1/course/session/vodAuth")
    fun getVodAuth(
        @Query("aliVideoId") videoId: String
    ): Observable<VodResponse>

}
