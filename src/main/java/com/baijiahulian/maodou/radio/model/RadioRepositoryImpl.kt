/*
 * Singleton repository that calls the radio endpoint for the signed-in user and turns the response
 * envelope into RadioInfo.
 */
package com.baijiahulian.maodou.radio.model

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable

class RadioRepositoryImpl : RadioListRepository {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent getInstance calls share one
         * instance.
         */
        private val instanceLazy = lazy { RadioRepositoryImpl() }

        fun getInstance(): RadioRepositoryImpl {
            return instanceLazy.value
        }
    }

    /**
     * The Retrofit service is created on the first request, not at construction.
     */
    private val apiLazy = lazy {
        RetrofitClient.instance.createService(RadioApi::class.java)
    }
    private val api: RadioApi
        get() = apiLazy.value

    override fun getRadioList(): Observable<RadioInfo> {
        // The uid is read on every call, so a changed login applies to the next request.
        // ResultTransformer maps the RadioRespone stream to a RadioInfo stream.
        return api.getUserRadio(AuthManager.instance.uid)
            .compose(ResultTransformer<RadioInfo>())
    }
}
