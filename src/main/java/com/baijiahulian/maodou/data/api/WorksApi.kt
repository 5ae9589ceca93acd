/*
 * One GET that lists a user's opus entries page by page, sending uid and pageNo as query
 * parameters.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.WorksResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface WorksApi {

    @GET("/api/feihua/v1/user/opus/list")
    fun getOpusList(@Query("uid") uid: String,
                    @Query("pageNo") pageNo: Int): Observable<WorksResponse>

}
