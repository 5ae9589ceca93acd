/*
 * Reports an upload's outcome to a waiting thread: each callback sets the shared boolean flag and
 * then counts down the latch, so the flag is written before the waiter resumes.
 */
package com.baijiahulian.maodou.course.service

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.common_log.EventTracker
import com.baijiahulian.maodou.tos.TosCallback
import kotlin.jvm.internal.Ref
import java.util.concurrent.CountDownLatch

private class UploadResultCallback(
    private val success: Ref.BooleanRef,
    private val latch: CountDownLatch
) : TosCallback {
    override fun onSuccess() {
        success.element = true
        // Only a success is recorded as an analytics event; an error is only logged.
        EventTracker.trackEvent("second_course_finish_popup", "upload_work_video_success")
        LoganUtils.logDebug("MediaTaskService", "upload success")
        latch.countDown()
    }

    override fun onError(exception: Throwable) {
        LoganUtils.logDebug(
            "MediaTaskService",
            "upload fail: ${exception.message}"
        )
        success.element = false
        latch.countDown()
    }

}
