/*
 * One form-encoded POST that sends uid and orderNo in the body and decodes the order's state into
 * a PayOrderStateResponse.
 */
package com.baijiahulian.maodou.data.api

import com.baijiahulian.maodou.data.vo.PayOrderStateResponse
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface PayOrderApi {

    @POST("/api/feihua/v1/pay/h5/order/loop")
    @FormUrlEncoded
    fun getPayOrderState(@Field("uid") uid: String,
                         @Field("orderNo") orderNo: String): Observable<PayOrderStateResponse>
}
