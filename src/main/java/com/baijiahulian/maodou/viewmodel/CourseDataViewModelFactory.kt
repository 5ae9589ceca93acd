/*
 * Gives ViewModelProvider a CourseDataViewModel built on the supplied StudyReportRepository;
 * create returns that type regardless of the requested modelClass.
 */
package com.baijiahulian.maodou.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.StudyReportRepository

class CourseDataViewModelFactory(private val courseDataRepo: StudyReportRepository) :
        ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CourseDataViewModel(courseDataRepo) as T
    }

}
