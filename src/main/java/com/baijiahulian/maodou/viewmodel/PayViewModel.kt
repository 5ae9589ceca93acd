/*
 * Exposes payment order status to the UI: queryOrderState returns the PayOrderRepository
 * Observable for the given uid and order number unchanged.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.data.repo.PayOrderRepository
import com.baijiahulian.maodou.data.vo.PayOrderState
import io.reactivex.Observable

class PayViewModel(private val payRepo: PayOrderRepository) : BaseViewModel() {

    fun queryOrderState(uid: String, orderNo: String): Observable<PayOrderState> {
        return payRepo.getPayOrderState(uid, orderNo)
    }

}
