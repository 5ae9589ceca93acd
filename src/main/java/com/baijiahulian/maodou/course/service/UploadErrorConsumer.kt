/*
 * An RxJava error consumer that logs an upload failure; the whole throwable is interpolated, so
 * its class name and message appear, or null.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

private object UploadErrorConsumer : Consumer<Throwable> {

    override fun accept(e: Throwable?) {
        logUploadError(e)
    }

    private fun logUploadError(throwable: Throwable?){
        LoganUtils.logDebug("MediaTaskService", "上传视频失败：${throwable}")
    }
}
