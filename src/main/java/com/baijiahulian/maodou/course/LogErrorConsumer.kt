/*
 * Prints the stack trace of a received throwable and logs its message at debug level under the
 * session activity's tag.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

internal class LogErrorConsumer<T> : Consumer<T> {

    companion object {
        @JvmStatic
        val instance = LogErrorConsumer<Any>()
    }

    override fun accept(it: T) {
        // Any value that is not a Throwable fails this cast.
        handleError(it as Throwable)
    }

    fun handleError(it: Throwable) {
        it.printStackTrace()
        LoganUtils.instance.logDebug(SessionActivity.logTag, "错误：${it.message}")
    }
}
