/*
 * Serves audit data for a device string as RxJava Observables, and each AuditApi call is piped
 * through ResultTransformer. One lazily built instance is shared through getInstance, and its API
 * service is created only when first used.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.AuditApi
import com.baijiahulian.maodou.data.vo.AuditData
import io.reactivex.Observable

class AuditRepositoryImpl : AuditRepository {
    companion object {
        private val instanceLazy = lazy { AuditRepositoryImpl() }
        fun getInstance(): AuditRepository = instanceLazy.value
    }


    private val configApi: AuditApi by lazy {
        RetrofitClient.instance.createService(AuditApi::class.java)
    }

    override fun getAuditData(deviceinfo: String): Observable<AuditData> {

        return configApi.getAuditConfig(deviceinfo)
            .compose(ResultTransformer())

    }

    /**
     * This takes the same device string and returns the same AuditData type as getAuditData, but
     * it calls the launch-audit endpoint instead.
     */
    override fun getAuditHistory(deviceinfo: String): Observable<AuditData> {
        return configApi.getLaunchAudit(deviceinfo)
            .compose(ResultTransformer())
    }


}
