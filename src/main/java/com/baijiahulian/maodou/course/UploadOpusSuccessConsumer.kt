/*
 * Upload success handler: logs the whole UploadOpusResult at info level and hands its requestId to
 * the listener's onSuccess.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.interfaces.UploadOpusInterface
import com.baijiahulian.maodou.data.vo.UploadOpusResult
import io.reactivex.functions.Consumer

internal class UploadOpusSuccessConsumer<T>(private val listener: UploadOpusInterface?) : Consumer<T> {

    override fun accept(it: T) {
        handleSuccess(it as UploadOpusResult)
    }

    fun handleSuccess(it: UploadOpusResult) {
        LoganUtils.instance.logInfo(SessionActivity.logTag, it.toString())
        // A null listener means the result is only logged.
        listener?.onSuccess(it.requestId)
    }
}
