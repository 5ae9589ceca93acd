/*
 * Gives ViewModelProvider a LoginViewModel built on the supplied LoginRepository; create returns
 * that type regardless of the requested modelClass.
 */
package com.baijiahulian.maodou.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.LoginRepository

class LoginViewModelFactory(private val loginRepo: LoginRepository)
    : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(loginRepo) as T
    }
}
