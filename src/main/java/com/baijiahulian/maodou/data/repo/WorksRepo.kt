/*
 * Fetches a user's works of a given type through WorksApi and passes the stream through
 * ResultTransformer. One lazily created instance is shared through getInstance, typed as
 * WorksRepository.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.data.api.WorksApi
import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

class WorksRepo : WorksRepository {

    companion object {
        private val instance = lazy { WorksRepo() }
        fun getInstance(): WorksRepository = instance.value
    }

    /**
     * Built on the first getWorks call, then reused for all later calls.
     */
    private val worksApiLazy = lazy { RetrofitClient.instance.createService(WorksApi::class.java) }

    override fun getWorks(uid: String, type: Int): Observable<Works> {
        return getWorksApi().getOpusList(uid, type).compose(ResultTransformer())
    }

    private fun getWorksApi(): WorksApi {
        return worksApiLazy.value
    }
}
