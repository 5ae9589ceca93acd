/*
 * An RxJava consumer that treats each value as a Throwable and prints its stack trace, with no
 * other logging.
 */
package com.baijiahulian.maodou.course

import io.reactivex.functions.Consumer

internal class PrintStackTraceConsumer<T> : Consumer<T> {

    companion object {
        @JvmStatic
        val instance = PrintStackTraceConsumer<Any>()
    }

    override fun accept(it: T) {
        handleError(it as Throwable)
    }

    fun handleError(it: Throwable) {
        it.printStackTrace()
    }
}
