/*
 * Success handler for the phone info report; it casts the value to BaseResponse and ignores it.
 */
package com.baijiahulian.maodou.ui

import com.ixtavan.ei.common.http.BaseResponse
import io.reactivex.functions.Consumer

object ReportPhoneSuccessConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        onReportPhoneSuccess(t as BaseResponse<Any>)
    }

    private fun onReportPhoneSuccess(response: BaseResponse<Any>) {
    }

}
