/*
 * Ignores the requested modelClass and always builds an AuthTokenViewModel over the given
 * repository, with an unchecked cast to T.
 */
package com.baijiahulian.maodou.common_athena.repo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.common_athena.viewmodel.AuthTokenViewModel

class AuthTokenViewModelFactory(private val queryAuthCodeApiRepository: AthenaAuthRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AuthTokenViewModel(queryAuthCodeApiRepository) as T
    }
}
