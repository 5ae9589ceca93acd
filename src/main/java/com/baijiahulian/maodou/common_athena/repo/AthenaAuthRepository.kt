package com.baijiahulian.maodou.common_athena.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.RetrofitClient
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.common_athena.api.TokenApi
import com.baijiahulian.maodou.common_athena.viewmodel.AthenaTokenBean
import io.reactivex.q

class AthenaAuthRepository {

    companion object {
        /**
         * Kotlin lazy is synchronized by default, so every getInstance caller shares one
         * repository, built on the first call.
         */
        private val instanceHolder: Lazy<AthenaAuthRepository> = lazy {
            AthenaAuthRepository()
        }

        fun getInstance(): AthenaAuthRepository {
            return instanceHolder.value
        }

    }

    /**
     * The Retrofit service is built when teamApi is first read, not when the repository is
     * constructed.
     */
    private val teamApiLazy: Lazy<TokenApi> = lazy {
        RetrofitClient.getLazyInstance().createService(TokenApi::class.java)
    }

    fun fetchAuthToken(): q<AthenaTokenBean> {
        // Sends the current uid with the fixed arguments 5 and 5, and applies ApiTransformer to
        // the result.
        return teamApi.getAthenaAuthToken(AuthManager.getInstance().uid, 5, 5)
            .a(ApiTransformer());
    }

    private val teamApi: TokenApi
        get() = teamApiLazy.value
}
