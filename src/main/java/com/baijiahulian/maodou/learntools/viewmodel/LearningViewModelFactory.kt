/*
 * Hands out a LearningViewModel built on the shared repository for each create call, ignoring
 * modelClass and casting unchecked to T.
 */
package com.baijiahulian.maodou.learntools.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.learntools.repo.ReciteRepository

class LearningViewModelFactory(private val repo: ReciteRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        LearningViewModel(repo) as T
}
