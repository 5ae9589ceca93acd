/*
 * Supplies a VodApi when invoked, asking the shared Retrofit client to create the service on every
 * call.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.VodApi

internal object VodApiProvider : Function0<VodApi> {
    override fun invoke(): VodApi {
        return RetrofitClient.instance.createService(VodApi::class.java)
    }
}
