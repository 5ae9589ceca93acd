/*
 * Logs any Throwable from an Rx stream by printing its stack trace and writing its message to
 * LoganUtils under the PictureReciteResultActivity tag.
 */
package com.baijiahulian.maodou.learntools.ui

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        logError(t)
    }

    private fun logError(e: Throwable) {
        e.printStackTrace()
        LoganUtils
            .logDebug("PictureReciteResultActivity", "错误信息:" + e.message)
    }
}
