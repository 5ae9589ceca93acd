/*
 * Retrofit declaration for fetching the log configuration wrapped in the BaseResponse envelope.
 */
package com.baijiahulian.maodou.common_log.api

import com.ixtavan.ei.common.http.BaseResponse
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import io.reactivex.Observable
import retrofit2.http.GET

interface LogConfigApi {

    /**
     * An absolute URL here replaces the client's base URL for this request.
     */
    @GET("https://log.example/log/config")
    fun getLogConfig(): Observable<BaseResponse<LogConfigResponse>>
}
