/*
 * Factory that ignores the requested class and always builds a TestViewModel from its three
 * constructor values, cast unchecked to the requested type.
 */
package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** 忽略 */
class ViewModelFactory constructor(
    private val plantRepository: Int,
    private val gardenPlantingRepository: Int,
    private val plantId: String
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return (TestViewModel(plantRepository, gardenPlantingRepository, plantId) as T)
    }
}
