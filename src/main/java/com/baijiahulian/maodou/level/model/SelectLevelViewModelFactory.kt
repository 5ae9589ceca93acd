/*
 * Supplies SelectLevelViewModel to ViewModelProvider, always building it from the given repository
 * whatever modelClass is requested.
 */
package com.baijiahulian.maodou.level.model

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.level.model.repo.LevelRepository

class SelectLevelViewModelFactory(private val courseDataRepo: LevelRepository) : ViewModelProvider.Factory {
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return SelectLevelViewModel(courseDataRepo) as T
  }
}
