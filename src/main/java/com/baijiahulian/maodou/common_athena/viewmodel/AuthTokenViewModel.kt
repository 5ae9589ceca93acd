/*
 * Exposes the IM token fetch to callers by forwarding to the injected AthenaAuthRepository.
 */
package com.baijiahulian.maodou.common_athena.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.common_athena.repo.AthenaAuthRepository
import io.reactivex.Observable

/**
 * Description: 获取 IM Token ViewModel
 */
class AuthTokenViewModel(private val queryAuthCodeApiRepository : AthenaAuthRepository) : BaseViewModel(){

    /**
     * Adds no threading or caching, so subscribers get exactly what the repository's Observable
     * emits.
     */
    fun getAuthToken(): Observable<AthenaTokenBean> {
        return queryAuthCodeApiRepository.fetchAuthToken()
    }

}
