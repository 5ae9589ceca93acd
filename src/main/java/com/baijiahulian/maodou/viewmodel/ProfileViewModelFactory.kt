/*
 * Lets a ViewModelProvider create ProfileViewModel instances, each wired to the AvatarRepository
 * handed to this factory's constructor.
 */
package com.baijiahulian.maodou.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.AvatarRepository

class ProfileViewModelFactory(private val profileRepo: AvatarRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ProfileViewModel(profileRepo) as T
    }
}
