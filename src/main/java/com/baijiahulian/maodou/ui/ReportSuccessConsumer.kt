/*
 * Handles a successful score report by clearing PoemScoreStore.isPaused, so later reports add
 * magic stones to the counter again.
 */
package com.baijiahulian.maodou.ui

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.data.vo.SessionReport
import com.baijiahulian.maodou.ui.BaseCourseActivity.Companion.TAG
import com.baijiahulian.maodou.utils.PoemScoreStore
import io.reactivex.functions.Consumer

internal object ReportSuccessConsumer : Consumer<SessionReport> {
    override fun accept(it: SessionReport) {
        onReportSuccess(it)
    }

    private fun onReportSuccess(item: SessionReport) {
        LoganUtils.instance.logDebug(TAG, "upload oss than report success")
        PoemScoreStore.isPaused = false
    }
}
