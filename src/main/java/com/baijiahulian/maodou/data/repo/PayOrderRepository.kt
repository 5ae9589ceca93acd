/*
 * Contract for looking up a payment order's state for a user by order number, emitted as an
 * Observable of PayOrderState.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.PayOrderState
import io.reactivex.Observable

interface PayOrderRepository {

    /**
     * 查询订单状态
     * @param orderNo 订单主键信息
     */
    fun getPayOrderState(uid: String, orderNo: String): Observable<PayOrderState>
}
