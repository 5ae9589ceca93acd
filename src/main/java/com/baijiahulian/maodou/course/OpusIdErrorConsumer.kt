/*
 * Error consumer for the opus id request that only logs the throwable's message at debug level,
 * with no stack trace and no further handling.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.utils.LoganUtils
import io.reactivex.functions.Consumer

internal class OpusIdErrorConsumer<T> : Consumer<T> {

    companion object {
        @JvmStatic
        val instance = OpusIdErrorConsumer<Any>()
    }

    override fun accept(it: T) {
        handleError(it as Throwable)
    }

    fun handleError(it: Throwable) {
        LoganUtils.instance.logDebug(SessionActivity.logTag, "getOpusId error : ${it.message}")
    }
}
