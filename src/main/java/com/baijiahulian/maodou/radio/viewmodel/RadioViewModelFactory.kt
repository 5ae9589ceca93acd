/*
 * Builds a RadioViewModel around the given repository whatever class is requested, and casts the
 * result unchecked to that type.
 */
package com.baijiahulian.maodou.radio.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.radio.model.RadioListRepository

class RadioViewModelFactory(
    private val radio:RadioListRepository
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return RadioViewModel(radio) as T
    }
}
