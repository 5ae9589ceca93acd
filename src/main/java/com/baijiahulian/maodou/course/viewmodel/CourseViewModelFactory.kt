/*
 * Lets ViewModelProvider build a CourseViewModel around the given repository. create ignores
 * modelClass and always casts a new CourseViewModel to T.
 */
package com.baijiahulian.maodou.course.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.StudyReportRepository

class CourseViewModelFactory(
    private val courseDataRepo: StudyReportRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CourseViewModel(courseDataRepo) as T
    }
}
