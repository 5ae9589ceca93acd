/*
 * Logs a received throwable at error level with the loopUploadOpusResult label, then reports the
 * failure to the listener through onFailed.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.LoganUtils
import com.baijiahulian.maodou.course.question.interfaces.LoopOpusInterface
import io.reactivex.functions.Consumer

internal class LoopUploadErrorConsumer<T>(private val listener: LoopOpusInterface) : Consumer<T> {

    override fun accept(it: T) {
        // Values that are not Throwable fail this cast before the listener is reached.
        handleError(it as Throwable)
    }

    fun handleError(it: Throwable) {
        LoganUtils.instance.logError(SessionActivity.logTag, "loopUploadOpusResult error = [$it]")
        listener.onFailed()
    }
}
