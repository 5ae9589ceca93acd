/*
 * A Runnable that, when run, shows the scoring overlay on the record view reached through the
 * given callback.
 */
package com.baijiahulian.maodou.course.question.view

import com.ixtavan.ei.common.utils.LoganUtils

class RecordWorksOnFinish(private val callback: QRecordViewStartRecordWorksCallback) : Runnable {
    override fun run() {
        LoganUtils.logDebug("QRecordView", "onFinish() evaluating called：isshow=true")
        callback.recordView.showHideScoringLoading(true)
    }
}
