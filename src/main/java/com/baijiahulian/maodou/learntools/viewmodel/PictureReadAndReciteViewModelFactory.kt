/*
 * Hands out a PictureReadAndReciteViewModel on the shared PictureReciteRepository for every create
 * call, ignoring modelClass and casting unchecked to T.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.learntools.repo.PictureReciteRepository

class PictureReadAndReciteViewModelFactory(private val repo: PictureReciteRepository) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PictureReadAndReciteViewModel(repo) as T
}
