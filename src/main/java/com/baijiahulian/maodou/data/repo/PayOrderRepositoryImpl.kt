/*
 * Implements the order-state lookup as a lazily built singleton. Its Retrofit service is created
 * only on the first query, and each response is passed through ResultTransformer before reaching
 * subscribers.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.PayOrderApi
import com.baijiahulian.maodou.data.vo.PayOrderState
import io.reactivex.Observable

class PayOrderRepositoryImpl : PayOrderRepository {

    companion object {
        fun getInstance(): PayOrderRepository {
            return lazyInstance
        }

        private val lazyInstance by lazy {
            PayOrderRepositoryImpl()
        }
    }

    /**
     * Holds the deferred PayOrderApi service. getPayApi reads its value, which creates the service
     * once and reuses it afterwards.
     */
    private val payApiLazy = lazy { RetrofitClient.instance.createService(PayOrderApi::class.java) }

    private fun getPayApi(): PayOrderApi {
        return payApiLazy.value
    }

    override fun getPayOrderState(uid: String, orderNo: String): Observable<PayOrderState> {
        return getPayApi().getPayOrderState(uid, orderNo).compose(ResultTransformer())
    }
}
