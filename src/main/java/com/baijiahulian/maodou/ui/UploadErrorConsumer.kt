/*
 * Handles failed voice-file uploads from uploadVoice by logging the error message and printing the
 * stack trace; no state is changed.
 */
package com.baijiahulian.maodou.ui

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.ui.BaseCourseActivity.Companion.TAG
import io.reactivex.functions.Consumer

//上传失败回掉
internal object UploadErrorConsumer : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        logUploadError(it)
    }

    private fun logUploadError(it: Throwable) {
        LoganUtils.instance.logDebug(TAG, "错误信息:${it.message}")
        it.printStackTrace()
    }
}
