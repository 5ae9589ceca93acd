/*
 * Gives ViewModelProvider a HomeCourseViewModel built on the supplied HomeCourseRepository; create
 * returns that type regardless of the requested modelClass.
 */
package com.baijiahulian.maodou.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.HomeCourseRepository

class HomeCourseViewModelFactory(private val homeCourseRepo: HomeCourseRepository) :
        ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeCourseViewModel(homeCourseRepo) as T
    }
}
