/*
 * Lets a ViewModelProvider create WorksViewModel instances, passing the WorksRepository held by
 * this factory as the worksRepo argument.
 */
package com.baijiahulian.maodou.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.WorksRepository

class WorksViewModelFactory(private val worksRepo: WorksRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return WorksViewModel(worksRepo = worksRepo) as T
    }
}
