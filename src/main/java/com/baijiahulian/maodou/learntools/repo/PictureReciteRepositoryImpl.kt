/*
 * Lazily created singleton that fetches recite records through a PictureApi service built on first
 * use. It unwraps each reply with ResultTransformer.
 */
package com.baijiahulian.maodou.learntools.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.baijiahulian.maodou.learntools.model.PictureApi
import com.baijiahulian.maodou.learntools.model.PictureReciteResult

import io.reactivex.Observable

class PictureReciteRepositoryImpl : PictureReciteRepository {



    companion object {
        /**
         * The instance is built on the first getInstance call.
         */
        private val instanceLazy: Lazy<PictureReciteRepositoryImpl> = lazy { PictureReciteRepositoryImpl() }

        fun getInstance(): PictureReciteRepositoryImpl {
            return instanceLazy.value
        }
    }

    /**
     * Created on the first request, not when the singleton is built.
     */
    private val picApiLazy: Lazy<PictureApi> = lazy {
        RetrofitClient.instance.createService(PictureApi::class.java)
    }

    private val picApi: PictureApi
        get() = picApiLazy.value

    /**
     * Same request and transform as ReciteRepositoryImpl.pictureRecite.
     */
    override fun pictureRecite(uid: String, levelId: Int): Observable<PictureReciteResult> {
        return picApi.getReciteRecord(uid, levelId)
                .compose(ResultTransformer<PictureReciteResult>())
    }
}
