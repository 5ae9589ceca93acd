/*
 * Builds a CardViewModel around the given AchievementRepository for ViewModelProvider, whatever
 * model class is requested.
 */
package com.baijiahulian.maodou.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.AchievementRepository

class CardViewModelFactory(private val cardRepo: AchievementRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CardViewModel(cardRepo) as T
    }
}
