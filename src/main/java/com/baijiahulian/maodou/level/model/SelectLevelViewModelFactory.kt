package com.baijiahulian.maodou.level.model

import androidx.lifecycle.am
import androidx.lifecycle.ao
import com.baijiahulian.maodou.level.model.repo.LevelRepository

class SelectLevelViewModelFactory(private val courseDataRepo: LevelRepository) : ao.b {
  /**
   * Returns a SelectLevelViewModel whatever class is asked for, through an unchecked cast.
   */
  override fun <T : am> a(modelClass: Class<T>): T {
    return SelectLevelViewModel(courseDataRepo) as T
  }
}
