/*
 * Lets a ViewModelProvider create PayViewModel instances, each built around the PayOrderRepository
 * given to this factory.
 */
package com.baijiahulian.maodou.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.baijiahulian.maodou.data.repo.PayOrderRepository

class PayViewModelFactory(private val payRepo: PayOrderRepository) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return PayViewModel(payRepo) as T
    }
}
