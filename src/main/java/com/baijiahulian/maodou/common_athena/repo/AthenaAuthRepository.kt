/*
 * A single shared repository that requests an access token for the signed-in user through a
 * Retrofit TokenApi service. getInstance builds the repository on its first call. The TokenApi
 * service is built only when fetchAuthToken first reads teamApi, and is reused after that.
 */
package com.baijiahulian.maodou.common_athena.repo

import com.ixtavan.ei.common.http.ResultTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_athena.api.TokenApi
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import io.reactivex.Observable

class AthenaAuthRepository {

    companion object {
        /**
         * Kotlin's lazy defaults to synchronized mode, so callers that race on the first
         * getInstance call still share one instance.
         */
        private val instanceHolder: Lazy<AthenaAuthRepository> = lazy {
            AthenaAuthRepository()
        }

        fun getInstance(): AthenaAuthRepository {
            return instanceHolder.value
        }

    }

    private val teamApiLazy: Lazy<TokenApi> = lazy {
        RetrofitClient.instance.createService(TokenApi::class.java)
    }

    fun fetchAuthToken(): Observable<AthenaTokenBean> {
        // Sends the current uid with the fixed arguments 5 and 5, and applies ResultTransformer to
        // the result.
        return teamApi.fetchAccessToken(AuthManager.instance.uid, 5, 5)
            .compose(ResultTransformer());
    }

    /**
     * Reads through teamApiLazy, so every access returns the same created service.
     */
    private val teamApi: TokenApi
        get() = teamApiLazy.value
}
