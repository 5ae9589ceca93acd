/*
 * Handles errors from score reports. An ApiException with code "U0005" pauses stone counting in
 * PoemScoreStore, and code "0" resumes it; any other error leaves the flag unchanged.
 */
package com.baijiahulian.maodou.ui

import com.ixtavan.ei.common.http.exception.ApiException
import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.BaseCourseActivity.Companion.TAG
import com.baijiahulian.maodou.utils.PoemScoreStore
import io.reactivex.functions.Consumer

internal object ReportErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        onReportError(it)
    }

    private fun onReportError(e: Throwable) {
        LoganUtils.instance.logDebug(TAG, "report it.code: $e")
        if (e is ApiException) {
            if (e.code == "U0005") {
                PoemScoreStore.isPaused = true
            } else if (e.code == "0") {
                PoemScoreStore.isPaused = false
            }
        }
        e.printStackTrace()

    }
}
