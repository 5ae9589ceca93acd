package com.baijiahulian.maodou.common_log.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.common_log.api.LogConfigApi
import com.baijiahulian.maodou.common_log.vo.LogConfigResponse
import io.reactivex.q

class LogConfigRepositoryImpl : LogConfigRepository {

    companion object {

        /**
         * Single shared instance, built on first use.
         */
        private val lazyInstance = lazy {
            LogConfigRepositoryImpl()
        }

        fun getInstance(): LogConfigRepository = lazyInstance.value
    }

    private var logApi: LogConfigApi =
        RetrofitClient.getLazyInstance().createService(LogConfigApi::class.java)

    override fun getLogConfig(): q<LogConfigResponse> {
        // ApiTransformer maps the BaseResponse envelope to its LogConfigResponse payload, as the
        // return type requires.
        return logApi.getLogConfig().compose(ApiTransformer())
    }
}
