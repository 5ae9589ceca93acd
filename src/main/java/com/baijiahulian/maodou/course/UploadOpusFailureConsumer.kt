/*
 * Upload error handler: logs the throwable at error level, then calls onFailed on the listener, a
 * step that is skipped when the listener is null.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import io.reactivex.functions.Consumer

internal class UploadOpusFailureConsumer<T>(private val listener: UploadOpusInterface?) : Consumer<T> {

    override fun accept(it: T) {
        handleError(it as Throwable)
    }

    fun handleError(it: Throwable) {
        LoganUtils.instance.logError(SessionActivity.logTag, "error = $it")
        listener?.onFailed()
    }
}
