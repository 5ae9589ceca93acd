/*
 * An RxJava error consumer that writes the throwable's message to the debug log under the
 * MediaTaskService tag; a null message prints as null.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

private object ReportErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        reportError(throwable)
    }

    private fun reportError(throwable: Throwable) {
        LoganUtils.logDebug(
            "MediaTaskService",
            "report fail: ${throwable.message}"
        )
    }
}
