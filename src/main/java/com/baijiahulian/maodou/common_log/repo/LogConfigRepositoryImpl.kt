/*
 * Fetches log configuration through Retrofit and exposes it as a LogConfigResponse stream, using
 * one lazily created shared instance.
 */
package com.baijiahulian.maodou.common_log.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.common_log.api.LogConfigApi
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import io.reactivex.Observable

class LogConfigRepositoryImpl : LogConfigRepository {

    companion object {

        /**
         * Default lazy is synchronized, so concurrent first calls still build only one repository.
         */
        private val lazyInstance = lazy {
            LogConfigRepositoryImpl()
        }

        /**
         * Typed as the interface so callers depend only on LogConfigRepository.
         */
        fun getInstance(): LogConfigRepository = lazyInstance.value
    }

    /**
     * The service proxy is created once, when the singleton is first built.
     */
    private var logApi: LogConfigApi =
        RetrofitClient.instance.createService(LogConfigApi::class.java)

    override fun getLogConfig(): Observable<LogConfigResponse> {
        // ResultTransformer maps the BaseResponse envelope to its LogConfigResponse payload, as the
        // return type requires.
        return logApi.getLogConfig().compose(ResultTransformer())
    }
}
