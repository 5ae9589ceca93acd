/*
 * Error handler for the phone info report; it casts to Throwable and does nothing.
 */
package com.baijiahulian.maodou.ui

import io.reactivex.functions.Consumer

object ReportPhoneErrorConsumer : Consumer<Any> {
    override fun accept(t: Any) {
        onReportPhoneError(t as Throwable)
    }

    private fun onReportPhoneError(t: Throwable) {}

}
